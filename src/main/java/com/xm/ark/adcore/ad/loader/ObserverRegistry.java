/*
 * An Observable that also keeps its own de-duplicated list of non-null observers and returns that
 * live list from getObservers. deleteObservers clears both. notifyObservers(data) calls setChanged
 * first, so every call reaches the observers even if nothing else marked a change.
 */
package com.xm.ark.adcore.ad.loader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

class ObserverRegistry extends Observable {
    private final List<Observer> observers;

    public ObserverRegistry() {
        observers = new ArrayList<>();
    }

    public List<Observer> getObservers() {
        return observers;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        if (observer == null) return;

        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public synchronized void deleteObservers() {
        super.deleteObservers();
        observers.clear();
    }

    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
