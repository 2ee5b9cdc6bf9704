/** Stand-in for the maker's base library (com.jaltano.basecompose), which cannot be had: progress of a file download. */
package com.jaltano.basecompose.network;

public interface DownloadListener {

    /** The request failed before any byte was written. */
    void fail(int code, String msg);

    /** total is the full file size, the resumed part included. */
    void start(long total);

    void complete(String path);

    /** Reading or writing failed part way. */
    void loadfail(String msg);
}
