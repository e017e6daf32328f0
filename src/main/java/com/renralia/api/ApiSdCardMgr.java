/*
 * Writes a bitmap to external storage as a PNG file and registers it in the media store so
 * galleries can list it. The bitmap is copied into an ARGB_8888 bitmap and encoded fully in
 * memory, so the byte count can be checked against free space before any file is touched. Then any
 * existing file of that name and its media store row are removed, the bytes are written to a new
 * file, and a new row is inserted. IllegalStateException signals no usable external memory or too
 * little space; file errors surface as IOException.
 */
package com.renralia.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;

import com.renralia.g.define.define;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ApiSdCardMgr {

    private static final String IMG_MIME_TYPE        = "image/png";
    private static final String IMG_FOLDER_PATH      = "/voltage";
    private static final String IMG_FOLDER_NAME      = "/" + define.CONTENTS_NAME;

    /**
     * extension is appended to fileName as given, so it must include its dot ("img" + ".png"). The
     * MIME type recorded is always image/png.
     */
    public static void saveSdCard(Context context, Bitmap srcBitmap, String fileName, String extension ) throws IOException,IllegalStateException
    {
        FileOutputStream       fos_img = null;

        // Checked before any drawing, folder creation or encoding, so an unusable card fails early
        // with nothing written.
        if ( !ApiMemoryCheck.canUseExternalMemory() ) {
            throw new IllegalStateException();
        }

        // Drawing the source onto a fresh ARGB_8888 bitmap gives the PNG a fixed pixel format
        // whatever the source's config.
        Bitmap bmpTmp = Bitmap.createBitmap( srcBitmap.getWidth(),
                                             srcBitmap.getHeight(),
                                             Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bmpTmp );
        Paint pnt     = new Paint();
        pnt.setTextSize( 30 );
        pnt.setAntiAlias(false);
        pnt.setColor(Color.WHITE);
        canvas.drawBitmap( srcBitmap, 0, 0, null );

        File sd_root     = Environment.getExternalStorageDirectory();
        File sd_voltage  = new File( sd_root.getPath() + IMG_FOLDER_PATH, "" );
        // mkdir creates only one level, so the parent folder is made here before the subfolder
        // below. Its result is not checked, so an existing folder is fine.
        sd_voltage.mkdir();

        StringBuffer strBuf = new StringBuffer();
        strBuf.append( sd_root.getPath() );
        strBuf.append( IMG_FOLDER_PATH  );
        strBuf.append( IMG_FOLDER_NAME  );
        String dstFolderPath = strBuf.toString();
        File sd_voltage_image = new File( dstFolderPath, "" );
        sd_voltage_image.mkdir();

        File img_file = new File( dstFolderPath, fileName + extension );

        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

        // PNG is lossless, so the quality argument 0 has no effect on the output.
        bmpTmp.compress( Bitmap.CompressFormat.PNG, 0, byteArrayStream );
        byte[] byteBuffer     = byteArrayStream.toByteArray();

        // The space check runs after encoding because the byte count is only known then, and
        // before the previous file is removed, so a save that does not fit keeps it.
        long can_save = ApiMemoryCheck.getExteranlMemoryAvailableSize();
        if ( can_save < byteBuffer.length ) {
            byteArrayStream.close();
            byteArrayStream = null;
            throw new IllegalStateException();
        }

        // Deleting first matters because createNewFile returns false when the file already exists,
        // which would skip the write below.
        img_file.delete();

        // Drop any media store entry still pointing at the old file
        ContentResolver resolver = context.getContentResolver();
        StringBuffer whereBuf = new StringBuffer();
        whereBuf.append( MediaStore.Images.ImageColumns.DATA );
        whereBuf.append( " = ?" );
        String where         = whereBuf.toString();
        String[] selectionArgs = new String[] { img_file.getPath() };
        // The row is matched by its absolute file path in the DATA column, the same value inserted
        // again below.
        resolver.delete( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs );

        try {
            // If the file cannot be created, the method returns without writing or inserting and
            // without throwing.
            if ( img_file.createNewFile() ) {
                fos_img = new FileOutputStream(img_file);

                fos_img.write( byteBuffer );
                fos_img.flush();
                fos_img.close();
                // Nulled after closing so the finally block does not close it a second time.
                fos_img = null;

                ContentResolver content_resolver = context.getContentResolver();
                ContentValues   content_value    = new ContentValues( 7 );
                content_value.put( MediaStore.Images.ImageColumns.TITLE,        fileName );
                content_value.put( MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName + extension );
                content_value.put( MediaStore.Images.ImageColumns.DATE_TAKEN,   System.currentTimeMillis() );
                content_value.put( MediaStore.Images.ImageColumns.MIME_TYPE,    IMG_MIME_TYPE );
                content_value.put( MediaStore.Images.ImageColumns.ORIENTATION,  0 );
                content_value.put( MediaStore.Images.ImageColumns.DATA,         img_file.getPath() );
                // Read after the write, so this is the size of the file on disk.
                content_value.put( MediaStore.Images.ImageColumns.SIZE,         img_file.length() );

                content_resolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content_value );
            }
        } finally {
            // Non-null here only if writing threw before the normal close; this closes the stream
            // and lets the exception continue.
            if (fos_img != null) {
                fos_img.close();
                fos_img = null;
            }
        }
    }
}
