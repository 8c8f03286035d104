package polis.app.callrecorder.pro.data;

/**
 * A recorded call: its file and whether it is backed up (sync status 1) or not (0).
 */
public class Recording {

    private final String filePath;
    private final String fileName;
    private final int syncStatus;

    public Recording(String filePath, String fileName, int syncStatus) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.syncStatus = syncStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSyncStatus() {
        return syncStatus;
    }
}
