package labs.pollux.wpstatus.Models;

/**
 * One status file: its path, its type (the extension with its dot, such as ".jpg") and its
 * date as shown under the row.
 */
public class ViewedStatusModel {
    private String filePath;
    private String type;
    private String datetime;

    public ViewedStatusModel(String filePath, String type, String datetime) {
        this.filePath = filePath;
        this.type = type;
        this.datetime = datetime;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getType() {
        return type;
    }

    public String getDatetime() {
        return datetime;
    }
}
