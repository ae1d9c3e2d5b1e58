/*
 * Keeps two process-wide lists of file names, one waiting to send and one sent, behind a lazily
 * created shared instance. addSuccessFile keeps the sent list free of duplicates, while pending
 * names can repeat; both getters return the live lists, so callers can change them directly.
 */
package cn.alvarel.k12cloudslv1.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendingFileManager {
    public static SendingFileManager instance;
    private List<String> successFiles = new ArrayList<>();
    public List<String> pendingFiles = new ArrayList<>();

    public static SendingFileManager getInstance() {
        if (instance == null) {
            instance = new SendingFileManager();
        }
        return instance;
    }

    public List<String> getSuccessFiles() {
        return successFiles;
    }

    public List<String> getPendingFiles() {
        return pendingFiles;
    }

    public void addPendingFile(String name) {
        getPendingFiles().add(name);
    }

    public boolean isPendingFile(String name) {
        for (String n : getPendingFiles()) {
            LogUtil.logVerbose("SendingFileUtils isSuccessFileContains name = " + n + " filename = " + name);
            if (n.equals(name)) return true;
        }
        return false;
    }

    /**
     * Removes every copy of the name through the iterator, which allows deleting while looping
     * without ConcurrentModificationException.
     */
    public void removeSuccessFile(String name) {
        Iterator<String> iteratorResponse = getSuccessFiles().iterator();
        while (iteratorResponse.hasNext()) {
            String n = iteratorResponse.next();
            if (n.equals(name)) iteratorResponse.remove();
        }
    }

    public boolean containsSuccessFile(String name) {
        for (String n : getSuccessFiles()) {
            if (n.equals(name)) return true;
        }
        return false;
    }

    public void addSuccessFile(String name) {
        if (!containsSuccessFile(name)) getSuccessFiles().add(name);
    }

    public void clearSuccessFiles() {
        getSuccessFiles().clear();
    }
}
