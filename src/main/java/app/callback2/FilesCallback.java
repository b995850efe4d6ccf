/*
 * Callback that receives picked files as a Uri list and a path-string list.
 */
package app.callback2;

import android.net.Uri;

import java.util.List;

public interface FilesCallback {
	void onFilesPicked(List<Uri> uris, List<String> filePaths);
}
