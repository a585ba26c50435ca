/*
 * Wraps one Apache Commons Net FTPClient, kept in mFTPClient, for connecting, disconnecting,
 * uploading, downloading and listing the server root. ftpConnect must run first, because it
 * creates the client that the other methods use. Each method catches its exceptions and returns
 * false or whatever it has gathered instead of throwing.
 */
package com.minono.ru.inventarization;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;

public class MyFTPClientFunctions {
	public static final String TAG = "FTP";
    public FTPClient mFTPClient = null;


	/**
	 * Each call builds a new client and replaces any earlier one. Login is tried only when the
	 * connect reply is a positive completion (2xx), and the result is the login status. Binary
	 * type and passive mode are set even if login fails.
	 */
	public boolean ftpConnect(String host, String username, String password, int port) {
        try {
            mFTPClient = new FTPClient();
            // connecting to the host
            mFTPClient.connect(host, port);

            // now check the reply code, if positive mean connection success
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                // login using username and password
                boolean status = mFTPClient.login(username, password);
	            mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
	            mFTPClient.enterLocalPassiveMode();

                return status;

            }
        } catch (Exception e) {
        	Log.d(TAG, "Error: could not connect to host " + host );
        }

        return false;
    }

	/**
	 * If ftpConnect never ran, mFTPClient is null, and the resulting NullPointerException is
	 * caught, so the method returns false.
	 */
	public boolean ftpDisconnect() {
	    try {
		    mFTPClient.logout();
		    mFTPClient.disconnect();
		    return true;
	    } catch (Exception e) {
		    Log.d(TAG, "Error occurred while disconnecting from ftp server.");
	    }

	    return false;
	}

	/**
	 * desFileName is resolved against the server's current working directory. The finally block
	 * closes the local stream even when storeFile throws.
	 */
	public boolean ftpUpload(String srcFilePath, String desFileName, String desDirectory,
	                         Context context) {
		boolean status = false;
		try {
			final FileInputStream srcFileStream = new FileInputStream(srcFilePath);

			try {
				status = mFTPClient.storeFile(desFileName, srcFileStream);
			} finally {
				srcFileStream.close();
			}
			return status;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "upload failed: " + e);
		}
		return status;
	}

	public boolean ftpDownload(String srcFilePath, String desFileName, String desDirectory,
	                           Context context) {
		boolean status = false;
		try {
			// FileOutputStream creates or truncates the local file before the transfer, so a
			// failed download can leave it empty.
			final FileOutputStream desFileStream = new FileOutputStream(desFileName);

			try {
				status = mFTPClient.retrieveFile(srcFilePath, desFileStream);
			} finally {
				desFileStream.close();
			}

			return status;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "download failed: " + e);
		}

		return status;
	}

	public FTPFile[] ftpListFiles(String directory, Context context) {
        List<FTPFile> files = new ArrayList<>();
        try {
	        mFTPClient.enterLocalPassiveMode();

	        // Lists the root whatever directory is passed in. The parse engine fetches the listing
	        // once, and the loop then drains it 25 entries at a time.
	        mFTPClient.changeWorkingDirectory("/");
	        FTPListParseEngine list = mFTPClient.initiateListParsing("/");

	        while (list.hasNext()) {
		        files.addAll(Arrays.asList(list.getNext(25)));
	        }
        } catch (Exception e) {
	        e.printStackTrace();
	        Log.d(TAG, "download failed: " + e);
        }

        // On failure this still returns the entries collected so far, or an empty array if there
        // are none.
        return files.toArray(new FTPFile[0]);
    }
}
