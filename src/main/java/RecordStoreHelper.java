/*
 * Wraps one MIDP record store, opened or created by the constructor, so records can be read and
 * written as raw bytes or as a single int. If opening fails, the store stays null; reads then
 * return Integer.MIN_VALUE or null, and writes return false. Writes first overwrite an existing
 * record and append only when the record ID is unknown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper{

	private String storeName = "appData";
	private RecordStore recordStore = null;
	/**
	 * Number of leading bytes decoded as an int, which matches the four bytes that
	 * DataOutputStream.writeInt produces.
	 */
	private int recordSize = 4;

	public RecordStoreHelper(String storeName){
		try {
			this.recordStore = null;
			this.storeName = storeName;
			// The true flag creates the store when it is missing. Because the catches below are
			// all RecordStoreException types, any failure leaves recordStore null.
			this.recordStore = RecordStore.openRecordStore(this.storeName, true);
		} catch (RecordStoreFullException ex) {
			recordStore = null;
		} catch (RecordStoreNotOpenException ex) {
            recordStore = null;
		} catch (RecordStoreException ex) {
            recordStore = null;
		}
	}
	/**
	 * Read a int from an proveded record ID.
	 * 
	 * @param recordID Number of record.
	 * @return int data.
	 */
	public final int readIntRecord(int recordID){
		byte[] buffer;
        ByteArrayInputStream byteStream;
        DataInputStream dataStream;

		int out = 0;
		if (recordStore != null){
			try {
				buffer = recordStore.getRecord(recordID);
				if (buffer==null){
					// Integer.MIN_VALUE is the failure result, so a stored Integer.MIN_VALUE
					// cannot be told apart from an error.
					return Integer.MIN_VALUE;
				}
				// A record shorter than four bytes makes readInt throw EOFException, which is
				// caught as IOException.
				byteStream = new ByteArrayInputStream(buffer, 0, recordSize);
                dataStream = new DataInputStream(byteStream);
				out = dataStream.readInt();
			} catch (IOException ex) {
                return Integer.MIN_VALUE;
			} catch (RecordStoreException ex) {
                return Integer.MIN_VALUE;
			}

		}else{
			return Integer.MIN_VALUE;
		}
		return out;
	}
	/**
	 * Write int data to record store.
	 * 
	 * @param recordID Number of record.
	 * @param value int value.
	 * @return true if success otherwise false.
	 */
	public final boolean writeIntRecord(int recordID, int value){
		if (recordStore != null){
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
			try {
				dataStream.writeInt(value);
				recordStore.setRecord(recordID, byteStream.toByteArray(), 0, byteStream.toByteArray().length);
			} catch (IOException ex) {
				return false;
			} catch (InvalidRecordIDException ex) {
				try {
					// The appended record takes the store's next ID, which may differ from
					// recordID.
					recordStore.addRecord(byteStream.toByteArray(),0, byteStream.toByteArray().length);
				} catch (RecordStoreException ex1) {
					return false;
				}
			} catch (RecordStoreException ex) {
				return false;
			}
		}else{
			return false;
		}
		return true;
	}
	/**
	 * 
	 * @param recordID record number.
	 * @return byte array.
	 */
	public final byte[] readRecord(int recordID){
		if (recordStore != null){
			try {
				return recordStore.getRecord(recordID);
			} catch (RecordStoreException ex) {
				return null;
			}
		}else{
			return null;
		}
	}
	/**
	 * Write byte array data to record store.
	 * 
	 * @param recordID number of record.
	 * @param data byte array.
	 * @return true if successfully write.
	 */
	public final boolean writeRecord(int recordID, byte[] data){
		byte[] tmp;
		if (recordStore != null){
			try {
				recordStore.setRecord(recordID, data, 0, data.length);
			} catch (InvalidRecordIDException ex) {
				try {
					tmp = new byte[0];
					// Pads with empty records so the data lands on recordID. With 2 records and
					// recordID 5, two empty records are added, and then the data becomes record 5.
					if (recordID > recordStore.getNumRecords() + 1){
						while (recordID > recordStore.getNumRecords() + 1) {
							recordStore.addRecord(tmp, 0, tmp.length);
						}
					}
					recordStore.addRecord(data, 0, data.length);
				} catch (RecordStoreException ex1) {
					return false;
				}
			} catch (RecordStoreException ex) {
				return false;
			}
		}else{
			return false;
		}
		return true;
	}
}
