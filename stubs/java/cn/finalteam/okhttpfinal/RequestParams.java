/* Stand-in for okhttpfinal's RequestParams: the form fields, files and headers of a multipart request. */
package cn.finalteam.okhttpfinal;

import java.io.File;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

	final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
	final Headers.Builder headers = new Headers.Builder();

	public void addFormDataPart(String key, String value) {
		if (value != null) {
			body.addFormDataPart(key, value);
		}
	}

	public void addFormDataPart(String key, File file) {
		body.addFormDataPart(key, file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
	}

	public void addHeader(String name, String value) {
		headers.add(name, value);
	}
}
