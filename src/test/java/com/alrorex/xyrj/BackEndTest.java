package com.alrorex.xyrj;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.backend.BackEnd;

/** The back end's stand-in for an SDK test class. */
public abstract class BackEndTest {

    /**
     * One back end per test class: started before its first test and stopped after its last.
     */
    static BackEnd backEnd;

    /** Before Robolectric makes the Application, so the SDK's first requests reach the stand-in. */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        backEnd = new BackEnd().start();
    }

    @AfterClass
    public static void stopBackEnd() {
        backEnd.stop();
    }
}
