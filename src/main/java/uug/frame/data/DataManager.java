/*
 * Static file helpers rooted at one shared directory path, mRootPath, which init sets to a "uug"
 * folder inside the app's files directory. getPath and checkRootPath build paths under that root
 * and create the directories on demand, while getContent and setContent read and write whole files
 * as byte arrays. init or setRootPath must run first, since the path helpers concatenate mRootPath
 * as it stands.
 */
package uug.frame.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class DataManager {
	
	protected static String mRootPath = "";
	
	public static String checkRootPath() {
		File file = new File( mRootPath );
		
		if ( !file.exists() || !file.isDirectory() ) {
			file.mkdirs();
		}
		
		return mRootPath;
	}
	
	/**
	 * Returns null when the file is absent or larger than Integer.MAX_VALUE bytes. Otherwise it
	 * keeps reading until the array is full, because one read may return fewer bytes, and it
	 * throws IOException if the stream ends early.
	 */
	public static byte[] getContent( String path ) throws IOException {
		byte[] dataMem = null;
		
		File file = new File( path );

		if ( file.exists() ) {
			long len = file.length();
			
			if ( len > Integer.MAX_VALUE ) {
				System.out.println( "file too big..." );
				return dataMem;
			}
			
			FileInputStream in = new FileInputStream( file );
			try {
				dataMem = new byte[ (int)len ];
				int offset = 0;
				
				while ( offset < dataMem.length ) {
					int bytesRead = in.read( dataMem , offset , dataMem.length - offset );
					if ( bytesRead < 0 ) break;
					offset += bytesRead;
				}
				
				if ( offset != dataMem.length ) {
					throw new IOException( "Could not completely read file " + file.getName() );
				}
			} finally {
				in.close();
			}
		}
		
		return dataMem;
	}
	
	public static String getPath( String name ) {
		String path = "";
		
		// name must be non-empty, because charAt(0) throws on an empty string. A leading slash or
		// backslash is kept as the separator, so "/a" and "a" both become root + "/a", and that
		// path is then created as a directory.
		char c = name.charAt( 0 );
		
		if ( ( '/' == c ) || ( '\\' == c ) ) {
			path = mRootPath + name;
		} else {
			path = mRootPath + "/" + name;
		}
		
		File file = new File( path );
		
		if ( !file.exists() || !file.isDirectory() ) {
			file.mkdirs();
		}
		
		return path;
	}
	
	public static String getRootPath() {
		return mRootPath;
	}
	
	public static void init( Context context ) {
		String rootpath = context.getFilesDir().getPath();
		
		// A separator is appended only if it is missing, so "/x/files" and "/x/files/" both give
		// "/x/files/uug".
		char ch = rootpath.charAt( rootpath.length() - 1 );
		
		if ( ( ch == '\\' ) || ( ch == '/' ) ) {
			// nothing to do...
		} else {
			rootpath += '/';
		}
		
		mRootPath = rootpath + "uug";
	}
	
	/**
	 * FileOutputStream creates or truncates the file, and the method returns true whenever no
	 * IOException is thrown.
	 */
	public static boolean setContent( String path , byte[] data ) throws IOException {
		boolean result = true;
		
		File file = new File( path );
		
		FileOutputStream out = new FileOutputStream( file );
		try {
			out.write( data );
			
			out.flush();
		} finally {
			out.close();
		}
		
		return result;
	}
	
	public static void setRootPath( String value ) {
		mRootPath = value;
	}
	
	public void flush() {
		checkRootPath();
	}

}
