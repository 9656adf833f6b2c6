/*
 * Stores save slots in one MIDP record store: record 1 holds the nine UTF summary strings of
 * Screen.saveInfo, three lines for each of three slots, and later records hold slot data. Each
 * method opens the store, uses it and closes it, sharing only the static store handle. loadRecords
 * fills saveInfo or rebuilds the store with placeholder summaries, and it must have run before
 * writeRecord, which opens without creating and overwrites existing records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

//存档：1号记录存放三个存档的摘要，2号起存放各存档数据
public final class SaveManager {
	
	private static String storeName = "rpg001";

	private static RecordStore store = null;
	
	public static void loadRecords() {
		byte[] data = null;
		ByteArrayInputStream bis = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			// Cleared first, so the catch block can tell whether the open itself failed.
			store = null;
			//打开主存储空间
			store = RecordStore.openRecordStore(storeName, false);
			//读取1号记录（存档摘要）
			data = store.getRecord(1);
			//构造字节流
			bis = new ByteArrayInputStream(data);

			dis = new DataInputStream(bis);
			int i = 0, j = 0;
			// Read slot by slot, title first and then the two further lines, in the same order
			// both writers use.
			for (i = 0; i < 3; ++i) {
				for (j = 0; j < 3; ++j) 
				{
					//读取各个摘要字段
					Screen.saveInfo[i][j] = dis.readUTF();
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing store or a short record 1, rebuilds the store with
			// placeholder summaries. A store that opened is closed and deleted first, so that the
			// new records start again at 1 and the store is opened only once.
			try {
				if (store != null) {
					store.closeRecordStore();
					RecordStore.deleteRecordStore(storeName);
				}
				//不存在则创建
				store = RecordStore.openRecordStore(storeName, true);
				// Each empty slot gets the placeholder title that GameScreen2 checks before
				// allowing a load.
				Screen.saveInfo[0][0] = "无记录";
				Screen.saveInfo[0][1] = "-/-/-";
				Screen.saveInfo[0][2] = "-:-:-";
				Screen.saveInfo[1][0] = "无记录";
				Screen.saveInfo[1][1] = "-/-/-";
				Screen.saveInfo[1][2] = "-:-:-";
				Screen.saveInfo[2][0] = "无记录";
				Screen.saveInfo[2][1] = "-/-/-";
				Screen.saveInfo[2][2] = "-:-:-";
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				int i,j;
				dos = new DataOutputStream(dataStream);
				for (i = 0; i < 3; ++i) {
					for (j = 0; j < 3; ++j) {
						dos.writeUTF(Screen.saveInfo[i][j]);
					}
				}
				
				byte[] dataBuffer = dataStream.toByteArray();
				
				//1号存档摘要
				store.addRecord(dataBuffer, 0, dataBuffer.length);
				//2号起为各存档数据，初始为空
				store.addRecord(new byte[1], 0, 0);
				store.addRecord(new byte[1], 0, 0);
				store.addRecord(new byte[1], 0, 0);
				store.addRecord(new byte[1], 0, 0);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				// Closing here covers both the read path and the rebuilt store.
				if (store != null)
					store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Returns the record's bytes, or null when the store or record cannot be read; under MIDP a
	 * record added with no data, like a new empty slot, also reads as null.
	 */
	public static byte[] readRecord(int id)
	{
		try {
			//打开主存储空间
			store = RecordStore.openRecordStore(storeName, false);
			//读取指定记录
			return store.getRecord(id);
		}
		catch (Exception ex) {}
		//无记录
		finally 
		{
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Exception e) {e.printStackTrace();}
		}
		
		return null;
	}

	//保存数据
	public static void writeRecord(int id,byte[] data) throws Exception {
		// Rewrites the whole summary record from Screen.saveInfo, so the slot's entries there must
		// be set before the call, then replaces record id + 2 with data; slot 0 goes to record 2.
		DataOutputStream dos = null;
		try {
			//打开主存储空间
			store = RecordStore.openRecordStore(storeName, false);
			
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			int i,j;
			dos = new DataOutputStream(dataStream);
			for (i = 0; i < 3; ++i) {
				for (j = 0; j < 3; ++j) {
					dos.writeUTF(Screen.saveInfo[i][j]);
				}
			}
			
			byte[] dataBuffer = dataStream.toByteArray();
			
			
			//更新1号记录的存档摘要
			store.setRecord(1, dataBuffer, 0, dataBuffer.length);
			//更改2+n号存着的记录的游戏数据，写入游戏字节流
			store.setRecord(id + 2, data, 0, data.length);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// The failure is printed and rethrown for the caller, and the finally block still
			// closes the store.
			throw ex;
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (store != null)
					store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
