/*
 * Backs up and restores MMS through the Telephony provider, extending the SMS factory with message
 * headers, one address per message and the message parts. During a backup,
 * createElementsAndSaveInFile stores the archive folder in backupFolder before the inherited
 * listing runs. That order matters because createElement copies each part that has stored data
 * into a file named messageId_partId in that folder; mms.json is written beside these files. On
 * restore, createElementFromFile stores the list's folder in partsFolder, and insert writes the
 * message row, its address and each part, streaming part files from that folder. Both folders are
 * instance state of the shared singleton, so they hold the values from the latest backup or read.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.element.MessageSubElement;
import com.privoria.sdk.backuprestore.element.MmsElement;
import com.privoria.sdk.backuprestore.element.SmsElement;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.listener.EventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * MMS of the Telephony provider with their addresses and parts: mms.json in the destination folder,
 * and the data of each part in a file beside it.
 */
public class MmsElementFactory extends SmsElementFactory {
    static final String LIST_FILE = "mms.json";
    /**
     * Addr.TYPE value for the sender address, read and written for messages outside the sent box.
     */
    private static final int ADDRESS_FROM = 137;
    /**
     * Addr.TYPE value for the recipient address, read and written for sent messages.
     */
    private static final int ADDRESS_TO = 151;
    private static MmsElementFactory instance;

    /**
     * Folder of the part files, for the elements read last.
     */
    private File partsFolder;
    /**
     * Folder the part files of the backup are written to.
     */
    private File backupFolder;

    private MmsElementFactory() {
    }

    public static synchronized MmsElementFactory getInstance() {
        if (instance == null) {
            instance = new MmsElementFactory();
        }
        return instance;
    }

    @Override
    protected Uri getContentUri() {
        return Telephony.Mms.CONTENT_URI;
    }

    @Override
    protected Type getListType() {
        return new MmsElementListType(this).getType();
    }

    @Override
    protected File getListFile(File destination) {
        // mms.json sits inside the destination folder, next to the part files.
        return new File(destination, LIST_FILE);
    }

    @Override
    public List<Element> createElementsAndSaveInFile(Context context, FilterCriteria filterCriteria, File archive, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        // The folder must exist, and backupFolder must be set, before super lists the messages,
        // because createElement writes part files into it.
        archive.mkdirs();
        backupFolder = archive;
        return super.createElementsAndSaveInFile(context, filterCriteria, archive, eventListener, paused, lock, resumeCondition, autoDelivery, agent);
    }

    @Override
    protected Element createElement(Context context, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Mms._ID));
        int box = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_BOX));
        MmsElement element = new MmsElement();
        element.setId(id);
        element.setDate(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.DATE)));
        element.setReadState(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.READ)));
        // Any box other than sent, such as drafts or outbox, is kept as inbox.
        element.setFolderName(box == Telephony.Mms.MESSAGE_BOX_SENT ? SmsElement.Constants.JSON_FOLDER_SENT : SmsElement.Constants.JSON_FOLDER_INBOX);
        element.setMessageType(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_TYPE)));
        element.setMessageClass(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_CLASS)));
        element.setContentType(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.CONTENT_TYPE)));
        element.setResponseStatus(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.RESPONSE_STATUS)));
        element.setMmsVersion(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.MMS_VERSION)));
        element.setPriority(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.PRIORITY)));
        Uri addresses = getContentUri().buildUpon().appendPath(String.valueOf(id)).appendPath("addr").build();
        try (Cursor address = context.getContentResolver().query(addresses, null, Telephony.Mms.Addr.TYPE + "=?",
                new String[]{String.valueOf(box == Telephony.Mms.MESSAGE_BOX_SENT ? ADDRESS_TO : ADDRESS_FROM)}, null)) {
            if (address != null && address.moveToFirst()) {
                element.setAddress(address.getString(address.getColumnIndexOrThrow(Telephony.Mms.Addr.ADDRESS)));
            }
        }
        List<MessageSubElement> parts = new ArrayList<>();
        Uri partsUri = getContentUri().buildUpon().appendPath("part").build();
        try (Cursor part = context.getContentResolver().query(partsUri, null, Telephony.Mms.Part.MSG_ID + "=?", new String[]{String.valueOf(id)}, null)) {
            while (part != null && part.moveToNext()) {
                String partId = part.getString(part.getColumnIndexOrThrow(Telephony.Mms.Part._ID));
                String fileName = null;
                // Only parts with a _data path have stored content to copy. Text parts keep their
                // text in the TEXT column and get no file.
                if (part.getString(part.getColumnIndexOrThrow(Telephony.Mms.Part._DATA)) != null) {
                    // For example, message 42 with part 7 gives the file 42_7.
                    fileName = id + "_" + partId;
                    copyPart(context, partsUri.buildUpon().appendPath(partId).build(), new File(backupFolder, fileName));
                }
                // The message id is stored with each part as a string, together with the content
                // type, text and file name.
                parts.add(new MessageSubElement(String.valueOf(id), part.getString(part.getColumnIndexOrThrow(Telephony.Mms.Part.CONTENT_TYPE)),
                        part.getString(part.getColumnIndexOrThrow(Telephony.Mms.Part.TEXT)), fileName));
            }
        }
        element.setPartList(parts);
        return element;
    }

    private static void copyPart(Context context, Uri part, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(part); OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(in, out);
        } catch (IOException | RuntimeException e) {
            // On failure the partly written file is removed and the backup goes on.
            file.delete();
        }
    }

    @Override
    public List<Element> createElementFromFile(Category category, File file, FilterCriteria filterCriteria) throws ElementFactoryException {
        // Part files are looked up in the folder holding mms.json, so the list file and its parts
        // must stay together.
        partsFolder = file.getParentFile();
        return super.createElementFromFile(category, file, filterCriteria);
    }

    @Override
    protected boolean insert(Context context, Element sms) {
        MmsElement element = (MmsElement) sms;
        // Any folder name other than sent restores the message to the inbox.
        boolean sent = SmsElement.Constants.JSON_FOLDER_SENT.equals(element.getFolderName());
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.DATE, element.getDate());
        values.put(Telephony.Mms.READ, element.getReadState());
        values.put(Telephony.Mms.MESSAGE_BOX, sent ? Telephony.Mms.MESSAGE_BOX_SENT : Telephony.Mms.MESSAGE_BOX_INBOX);
        values.put(Telephony.Mms.MESSAGE_TYPE, element.getMessageType());
        values.put(Telephony.Mms.MESSAGE_CLASS, element.getMessageClass());
        values.put(Telephony.Mms.CONTENT_TYPE, element.getContentType());
        values.put(Telephony.Mms.RESPONSE_STATUS, element.getResponseStatus());
        values.put(Telephony.Mms.MMS_VERSION, element.getMmsVersion());
        values.put(Telephony.Mms.PRIORITY, element.getPriority());
        // The new row's uri ends with its id, which the address and part rows then refer to.
        Uri mms = context.getContentResolver().insert(getContentUri(), values);
        if (mms == null) {
            return false;
        }
        String id = mms.getLastPathSegment();
        ContentValues address = new ContentValues();
        address.put(Telephony.Mms.Addr.ADDRESS, element.getAddress());
        address.put(Telephony.Mms.Addr.TYPE, sent ? ADDRESS_TO : ADDRESS_FROM);
        // The address is inserted under the new message, with its type chosen by direction as in
        // createElement.
        context.getContentResolver().insert(mms.buildUpon().appendPath("addr").build(), address);
        if (element.getPartList() != null) {
            for (MessageSubElement part : element.getPartList()) {
                ContentValues partValues = new ContentValues();
                partValues.put(Telephony.Mms.Part.MSG_ID, id);
                partValues.put(Telephony.Mms.Part.CONTENT_TYPE, part.getContentType());
                partValues.put(Telephony.Mms.Part.TEXT, part.getText());
                // Each part row is inserted first; its content is then written through the uri the
                // provider returned.
                Uri partUri = context.getContentResolver().insert(getContentUri().buildUpon().appendPath("part").build(), partValues);
                // Content is skipped for parts that have no file name or whose row was not
                // created.
                if (partUri != null && part.getFileName() != null) {
                    try (InputStream in = new java.io.FileInputStream(new File(partsFolder, part.getFileName()));
                         OutputStream out = context.getContentResolver().openOutputStream(partUri)) {
                        IOUtils.copy(in, out);
                    } catch (IOException | RuntimeException e) {
                        // A part file that cannot be read or written ends the insert with false.
                        // The message row and the earlier parts stay stored.
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
