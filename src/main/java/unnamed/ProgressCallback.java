/*
 * Receives progress data as strings and a completion signal, with or without an adTagerId.
 */
package unnamed;

public interface  ProgressCallback {

    void setProgressData(String data);//进度数据回调

    void complete(String adTagerId);

    void complete();
}
