package net.elrenor.enterprisedevicekiosklockdown.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * This interface defines the API for downloading files,
 * using Retrofit for handling the HTTP request.
 */
public interface FileDownloadApi {
    @Streaming
    @GET("{filename}")
    Call<ResponseBody> downloadFile(@Path("filename") String filename);
}
