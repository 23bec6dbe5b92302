/*
 * Reads one asset packaged with the app through its file descriptor. openFile stores the stream
 * along with the asset's start offset and length inside the containing file, and readFile,
 * getFileSize and closeFile rely on those fields. openDir separately lists an asset directory.
 */
package com.sytato.OLOMLite;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SytatoAssetReader 
{
	public FileInputStream mStream;
	public long mStartOffset;
	public long mAssetSize;
	
	boolean openFile(SytatoActivity a, String filename)
	{
		try {
			// openFd throws an IOException for a compressed asset, which makes this return false.
			AssetFileDescriptor afd = a.getResources().getAssets().openFd(filename);
			mStream = afd.createInputStream();
			mStartOffset = afd.getStartOffset();
			mAssetSize = afd.getLength();
		} catch (IOException e) {
			if(mStream != null)
			{
				try {
					mStream.close();
					
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}
	
	public void closeFile()
	{ 
		try {
			mStream.close();
		} catch (IOException e) {
			// Ignore close errors
		}
	}
	
	public long getFileSize()
	{
		return mAssetSize;
	}
	
	public long readFile(ByteBuffer buf, long position)
	{
		long len = 0;
		try {
			long size = buf.capacity();
			// Clamps the read to the asset's end: a 4096-byte buffer at position 8192 of a
			// 10000-byte asset reads 1808 bytes.
			if(position+size >= mAssetSize)
			{
				size = mAssetSize-position;
			}
			buf.limit((int)size);
			// A positional read relative to the asset's start, which leaves the stream position
			// alone; end of data or an error yields 0.
			len = mStream.getChannel().read(buf,mStartOffset+position);
			if(len < 0)
			{ 
				len = 0;
			} 
		} catch (IOException e) {
			len = 0;
		}
		return len;
	}
	
	/**
	 * Drops one trailing slash before listing; an empty listing or an IOException yields null.
	 */
	public static String[] openDir(SytatoActivity a, String dirName)
	{
		String[] ans = null;
		try
		{
			if(dirName.endsWith("/"))
			{
				dirName = dirName.substring(0, dirName.length()-1);
			}
			ans = a.getResources().getAssets().list(dirName);
			if(ans.length == 0)
			{
				ans = null;
			}
		} catch(IOException e)
		{}
		return ans;
	}
}
