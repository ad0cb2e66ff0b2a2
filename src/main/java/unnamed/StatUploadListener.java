package unnamed;

/**
 * Told by the upload worker about the stat cache; state 2 means rows are waiting for upload.
 */
public interface StatUploadListener {

    /**
     * Receives raw state numbers; only 2 has a meaning given here.
     */
    void onUploadStateChanged(int state);
}
