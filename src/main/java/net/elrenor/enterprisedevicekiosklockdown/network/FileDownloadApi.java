package net.elrenor.enterprisedevicekiosklockdown.network;

import h.j0;

import j.d_2;
import j.z.f_2;
import j.z.s;
import j.z.w;

/**
 * This interface defines the API for downloading files,
 * using Retrofit for handling the HTTP request.
 */
public interface FileDownloadApi {
    @w
    @f_2("{filename}")
    d_2<j0> downloadFile(@s("filename") String filename);
}
