/*
 * File helpers for the app's image folder, for copying a file and for telling whether a file is an
 * SQLite database holding a table named fakecall. All three methods are static and independent of
 * each other. copyFile and isFakecallDatabase catch failures, print them and report them through a
 * false result instead of throwing.
 */
package com.dralavia.fakecall.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Uses fakecall/images under external storage when it is mounted, otherwise images under the
     * app's cache directory. The absolute path is returned even if the folder could not be
     * created, so the result does not show whether it exists.
     */
    public static String getImageDirectory(Context context) {
        File f;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // we use external storage
            f = new File(Environment.getExternalStorageDirectory()
                    + "/fakecall/images/");
        } else {
            // we use internal storage
            f = new File(context.getCacheDir().getAbsolutePath()
                    + "/images/");
        }
        // mkdirs creates any missing parent folders too; its boolean results are not checked.
        if (!f.exists()) {
            f.mkdirs();
            if (!f.isDirectory()) {
                f.mkdirs();
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * Copies in 8192-byte chunks and returns true only after the whole source has been written. It
     * returns false when the source is missing or when any Exception or Error is caught. An
     * existing destination is overwritten, because FileOutputStream truncates it.
     */
    public static boolean copyFile(String srcPath, String dstPath) {

        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {

        	boolean retval = false;
            File src = new File(srcPath);

            // The source is checked before the destination is created, so a missing source leaves
            // dstPath untouched.
            if (src.exists()) {
            	File dst = new File(dstPath);
            	dst.createNewFile();
                // create output stream
                outStream = new FileOutputStream(dst);

                // create input stream
                inStream = new FileInputStream(src);
                
                // define a buffer
                byte[] buffer = new byte[8192];

                int len;
                
                // read input stream and write to output stream
                while ((len = inStream.read(buffer)) != -1) {

                    outStream.write(buffer, 0, len);
                }
                retval = true;
            }

            // The finally block still closes both streams before this value reaches the caller.
            return retval;

        }
        // catch exception
        catch (Exception ex) {
            ex.printStackTrace();

        }
        // catch error
        catch (Error e) {
            e.printStackTrace();
        }
        // close input and output stream
        finally {

            try {
            	// A stream is closed only if it was opened, since either constructor can throw
            	// before the other runs.
            	if(inStream != null){
            		inStream.close();
            	}
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        // Reached only after an Exception or Error was caught in the try block.
        return false;
    }
    
    /**
     * Opens the file as SQLite and counts sqlite_master rows of type table named fakecall; a count
     * above zero gives true. openOrCreateDatabase creates a database at the path if none is there.
     * A file that cannot be opened as a database throws, and the catch turns that into false.
     */
    public static boolean isFakecallDatabase(String filePath) {
    	
    	boolean result = false;
    	SQLiteDatabase db = null;
        String strSQL;
        Cursor mCursor = null;
        
        try {
        	db = SQLiteDatabase.openOrCreateDatabase(filePath, null);
        	
        	 /* count the tables named fakecall */
            strSQL = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='fakecall';";
            mCursor = db.rawQuery(strSQL, null);

            /* move pointer to first row */
            if(mCursor != null) {
            	// A count query returns one row, so moveToNext positions on it; if there is no
            	// row, the result stays false.
            	if(mCursor.moveToNext()){
            		int count = mCursor.getInt(0);
            		if(count > 0){
            			result = true;
            		}
            	}
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }
        finally{
        	// The cursor is closed before the database on every path, including after an
        	// exception.
        	if(mCursor != null){
        		mCursor.close();
        	}
        	if(db != null){
        		db.close();
        	}
        }
    	
    	return result;
    }

}
