/*
 * Downloads a URL into a file by copying the connection stream in 4 KB blocks, stopping early if
 * the current thread is interrupted. It returns true when the bytes written match the reported
 * content length. Connection and file-open errors propagate as IOException, and the input stream
 * is closed first when the file cannot be opened.
 */
package com.google.zxing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileLoad
{
	/** 缓存大小 */
	private static final int BUFFER_SIZE = 1024 * 4 ;

	/** 下载远程文件 */
	public boolean downFile(final File file , final String url)
			throws IOException
	{
		boolean isDownOK = false ;
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(url)
				.openConnection() ;
		InputStream in = urlConnection.getInputStream() ;
		long totalsize = urlConnection.getContentLength() ;
		FileOutputStream out ;
		try
		{
			out = new FileOutputStream(file) ;
		} catch (IOException e) {
			in.close() ;
			throw e ;
		}
		if (in != null)
		{
			try
			{
				final byte[] buffer = new byte[BUFFER_SIZE] ;
				int readLength = 0 ;
				int downSize = 0 ;
				// The interrupt check runs after each read, so a download can stop with part of
				// the file already written.
				while ((readLength = in.read(buffer)) != -1
						&& !Thread.currentThread().isInterrupted())
				{
					downSize += readLength ;
					out.write(buffer , 0 , readLength) ;
				}
				// getContentLength returns -1 when the length is unknown; such a download is complete
				// when the stream ended. An interrupted one reports false.
				if (downSize == totalsize || totalsize == -1 && readLength == -1)
				{
					isDownOK = true ;
				}
			} finally {
				in.close() ;
				out.flush() ;
				out.close() ;
			}
		}
		return isDownOK ;
	}

}
