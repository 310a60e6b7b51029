/*
 * Result of a file pick: an error code with a message, or the file's path and Uri.
 */
package com.raldanor.selectfile;

import android.net.Uri;

public interface SelectFileCallback {
    void failure(int errorCode, String errorMessage);

    void succeed(String filePath, Uri fileUri);
}
