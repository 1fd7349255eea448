/*
 * A test-only ContentProvider that lets DocumentsContract URIs resolve to real files on disk,
 * using each file's absolute path as its document id. treeOf builds the tree URI that the picker
 * would return. query answers either a document's own row or the rows of its children. openFile
 * opens a file read-only, and call carries out deleteDocument by deleting the file itself. The
 * remaining ContentProvider operations answer nothing.
 */
package com.ixlaza.totalvirusdefender;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The storage provider that the document tree picker hands a folder from: it answers the document
 * URIs of the files under a folder, each file by its absolute path as document id.
 */
public class FolderDocumentsProvider extends ContentProvider {

    /**
     * Must equal the authority in the ProviderInfo that FileScanTest.scanTree registers, or the
     * tree URI does not resolve.
     */
    static final String AUTHORITY = "com.example.documents";
    /**
     * The full column set, used when a caller passes no projection.
     */
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS, Document.COLUMN_LAST_MODIFIED};

    /** The tree of that folder, as the picker returns it. */
    static Uri treeOf(File folder) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Every row is marked deletable so that cleaning may delete it. Directories get the directory
     * MIME type, which is what a tree walk checks before descending.
     */
    private static void addRow(MatrixCursor cursor, File file) {
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath())
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE)
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    /** A document's own row, or the rows of its children for a ".../children" URI. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // MatrixCursor's add(column, value) skips columns not in the projection, so addRow can
        // fill every column whatever the caller asked for.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        // The id decoded from the URI is the absolute path, for document URIs and for
        // child-listing URIs built under a tree alike.
        File file = new File(DocumentsContract.getDocumentId(uri));
        if ("children".equals(uri.getLastPathSegment())) {
            // listFiles returns null for a plain file or an unreadable folder, which yields an
            // empty cursor instead of an error.
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                addRow(cursor, children[i]);
            }
        } else if (file.exists()) {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored; files are always opened read-only.
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** DocumentsContract.deleteDocument arrives as this call, with the document's URI. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("android:deleteDocument".equals(method)) {
            // The deleted document's URI travels in the extras under the key "uri".
            Uri uri = extras.getParcelable("uri");
            // A file that cannot be deleted throws instead of returning quietly.
            if (!new File(DocumentsContract.getDocumentId(uri)).delete()) {
                throw new IllegalStateException("not deleted: " + uri);
            }
            return null;
        }
        // Any other method goes to ContentProvider's own handling.
        return super.call(method, arg, extras);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
