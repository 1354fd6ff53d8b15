/*
 * Receives a program and its resource files from one TCP client at a time over a stream that mixes
 * JSON control packets with raw file bytes. listen blocks accepting connections and hands each one
 * to recvDataFromClient. That method feeds 2048-byte reads to processData until the stream ends,
 * then resets all receive state. processData is a byte state machine: while a file is open it
 * diverts the announced number of bytes into it, and otherwise it collects a packet from a fixed
 * opening prefix to a fixed closing sequence. processPackage parses each packet with Gson, and its
 * fileStart and fileEnd commands open and close the file that processData writes to.
 */
package com.dordador.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dordador.dataStorage.DataStorage;
import com.dordador.util.Servant;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskSocketServer {
	
	/**
	 * Stays null if the constructor failed, in which case listen returns at once.
	 */
	private ServerSocket soc = null;
	private Context context;
	/**
	 * The connection currently served; sendDataToClient replies to it.
	 */
	private Socket client = null;
	private final static String tag = "yzd_ts";
	private String dir;
	private File file = null;
	private FileOutputStream fos = null;
	private DataOutputStream dos = null;
	/**
	 * startFlag counts matched bytes of the opening prefix, where 7 means inside a packet; endFlag
	 * counts matched terminator bytes, where 8 means a packet is complete.
	 */
	private int startFlag = 0;
	private int endFlag = 0;
	private boolean bFileOpr; // 是否处在文件接收中的标志
	/**
	 * Set by fileStart; raw file mode lasts until m_iCurFileRecvLength reaches this value.
	 */
	int m_iCurFileSize = 0; // 当前接收文件的文件大小
	int m_iCurFileRecvLength = 0; // 当前接收到的文件大小
	ByteBuffer jsonBuff = new ByteBuffer(); // 接收json报文的缓存
	
	/**
	 * Failures such as a port already in use are printed and leave soc null. dir is joined
	 * directly with file ids and the name "program".
	 */
	public TaskSocketServer(Context context, int port){
		try{
			this.context = context;
			soc = new ServerSocket(port);
			dir = Servant.getSavePathInternal(this.context);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Blocks forever on the calling thread. Clients are served one at a time because
	 * recvDataFromClient returns only at end of stream or on error, so by the time the old socket
	 * is closed it is already finished.
	 */
	public void listen(){
		while(soc != null){
			try{
				Socket client_temp = soc.accept();
				if(client != null)
					client.close();
				client = client_temp;
				Log.i(tag, "new client is connected");
				recvDataFromClient();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the platform default charset; write errors are printed, and with no client the data is
	 * dropped.
	 */
	public void sendDataToClient(String data){
		try{
			byte[] bytes = data.getBytes();
			if(client != null)
				client.getOutputStream().write(bytes);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * The 2048-byte buffer is reused for every read, so processData must look only at the first
	 * len bytes.
	 */
	public void recvDataFromClient(){
		byte[] buff = new byte[2048];
		try{
			InputStream in = client.getInputStream();
			while(true){
				int len = in.read(buff);
				if(len == -1)
					break;
				processData(buff, len);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// 客户端断开：关闭没收完的文件，复位接收状态，下一个客户端从头开始
		try{
			// Disconnect cleanup: the next client starts with no open file and an empty, unmatched
			// packet buffer.
			if(fos != null)
				fos.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		fos = null;
		dos = null;
		file = null;
		startFlag = 0;
		endFlag = 0;
		jsonBuff.clear();
	}
	
	private void processData(byte[] data, int len) {
		for(int i=0; i<len; i++){
			
			// 文件操作
			if(file != null){
				// iLenNeed is what is left of this chunk from i, and iRestFileLength is what the
				// file still needs.
				int iLenNeed = len - i;
				int iRestFileLength = m_iCurFileSize - m_iCurFileRecvLength;
				//文件不够接收
				if(iLenNeed < iRestFileLength){
					try{
						byte[] buf_temp = new byte[iLenNeed];
						System.arraycopy(data, i, buf_temp, 0, iLenNeed);
						// 文件流没有打开则打开，不过一般情况下不会出现这种情况
						if(file != null){
							if(fos == null){
								fos = new FileOutputStream(file);
								if(dos == null)
									dos = new DataOutputStream(fos);
								dos.write(buf_temp);
							}
							else{
								if(dos == null)
									dos = new DataOutputStream(fos);
								dos.write(buf_temp);
							}
						}
					}catch(Exception ex){
						Log.i(tag, "error:" + ex.getMessage());
						ex.printStackTrace();
					}
					// 写失败也算收到，保持报文对齐
					m_iCurFileRecvLength += iLenNeed;
					return;
				}
				// 如果接收到一部分文件
				else if(iRestFileLength > 0){
					try{
						byte[] buf_temp = new byte[iRestFileLength];
						System.arraycopy(data, i, buf_temp, 0, iRestFileLength);
						// 文件流没有打开则打开，不过一般情况下不会出现这种情况
						if(fos == null){
							fos = new FileOutputStream(file);
							if(dos == null)
								dos = new DataOutputStream(fos);
							dos.write(buf_temp);
						}
						else{
							if(dos == null)
								dos = new DataOutputStream(fos);
							dos.write(buf_temp);
						}
					}catch(Exception ex){
						Log.i(tag, "error:" + ex.getMessage());
						ex.printStackTrace();
					}
					// 写失败也算收到，保持报文对齐
					m_iCurFileRecvLength += iRestFileLength;
					// 此处不关闭文件流，fileEnd时处理
					i += iRestFileLength;
					//完成一个文件，标志置0
					startFlag = 0;
				}else if(iRestFileLength < 0){
					Log.i(tag, "iRestFileLength < 0");
				}
				// 文件数据正好用完本次接收的数据
				if(i >= len)
					break;
			}
			
			// 下面接收json
			if(startFlag == 0){
				// Each byte must match the next character of the prefix {"_type. A mismatch clears
				// the buffer and is not rechecked as a new '{', so the sequence {{"_type is not
				// recognised.
				if(data[i] == '{'){
					startFlag = 1;
					jsonBuff.append(data[i]);
				}
			}else if(startFlag == 1){
				if(data[i] == '\"'){
					startFlag = 2;
					jsonBuff.append(data[i]);
				}else{
					startFlag = 0;
					jsonBuff.clear();
				}
			}else if(startFlag == 2){
				if(data[i] == '_'){
					startFlag = 3;
					jsonBuff.append(data[i]);
				}else{
					startFlag = 0;
					jsonBuff.clear();
				}
			}else if(startFlag == 3){
				if(data[i] == 't'){
					startFlag = 4;
					jsonBuff.append(data[i]);
				}else{
					startFlag = 0;
					jsonBuff.clear();
				}
			}else if(startFlag == 4){
				if(data[i] == 'y'){
					startFlag = 5;
					jsonBuff.append(data[i]);
				}else{
					startFlag = 0;
					jsonBuff.clear();
				}
			}else if(startFlag == 5){
				if(data[i] == 'p'){
					startFlag = 6;
					jsonBuff.append(data[i]);
				}else{
					startFlag = 0;
					jsonBuff.clear();
				}
			}else if(startFlag == 6){
				if(data[i] == 'e'){
					startFlag = 7;
					jsonBuff.append(data[i]);
				}else{
					startFlag = 0;
					jsonBuff.clear();
				}
			}else if(startFlag == 7){
				// Inside a packet every byte is kept while endFlag tracks the fixed eight-byte
				// terminator ending in "}; a byte that breaks the sequence restarts the count at
				// 0.
				if(endFlag == 0){
					if(data[i] == 'x')
						endFlag = 1;
				}else if(endFlag == 1){
					if(data[i] == 'i')
						endFlag = 2;
					else
						endFlag = 0;
				}else if(endFlag == 2){
					if(data[i] == 'x')
						endFlag = 3;
					else
						endFlag = 0;
				}else if(endFlag == 3){
					if(data[i] == 'u')
						endFlag = 4;
					else
						endFlag = 0;
				}else if(endFlag == 4){
					if(data[i] == 'n')
						endFlag = 5;
					else
						endFlag = 0;
				}else if(endFlag == 5){
					if(data[i] == '1')
						endFlag = 6;
					else
						endFlag = 0;
				}else if(endFlag == 6){
					if(data[i] == '\"')
						endFlag = 7;
					else
						endFlag = 0;
				}else if(endFlag == 7){
					if(data[i] == '}')
						endFlag = 8;
					else
						endFlag = 0;
				}
				// The byte is appended before the completion check, so the closing brace is part
				// of the packet.
				jsonBuff.append(data[i]);
				if(endFlag == 8){
					// 已经确定了json包
					processPackage(new String(jsonBuff.getBuff(), 0, jsonBuff.len()));
					endFlag = 0;
					startFlag = 0;
					jsonBuff.clear();
				}
			}
		}
	}
	
	/**
	 * Gson fills these fields by name; any field missing from a packet stays null or 0.
	 */
	public  class JsonCommand{
		public String _type;
		public List<String> idList;
		public String proName;
		public String zVer;
		public String relative_path; /* program resource relative path to download path */
		public String id;
		public String data;
		public int size;
		public int proSize;
	}
	
	public void processPackage(String data){
		if(data != null){
			try{
				Gson gson = new GsonBuilder().serializeNulls().create();
				JsonCommand jsonCmd = gson.fromJson(data, JsonCommand.class);
				// A packet without _type throws here; the catch below logs it and the packet is
				// dropped.
				if(jsonCmd._type.equals("consult")){
					ackList(jsonCmd.idList);
				}else if(jsonCmd._type.equals("proStart")){
					Log.i(tag, "program start");
				}else if(jsonCmd._type.equals("proEnd")){
					String s = "{\"_type\":\"AckSuccess\"}";
					sendDataToClient(s);
					// Acknowledges first, then reads the file received under the id "program". If
					// that file is absent, readFileContent gives null, which is passed on
					// unchanged.
					String taskJson = readFileContent(dir+ "program");
					DataStorage.getDataStorage(context).addOfflineTask(taskJson);
					Log.i("TAG", "taskJson:" + taskJson);
				}else if(jsonCmd._type.equals("fileStart")){
					Log.i(tag,"file start " + jsonCmd.id);
					// Size and count are reset even when the id is empty or rejected. In that case
					// file stays null and the following bytes are parsed as packets.
					m_iCurFileSize = jsonCmd.size;
					Log.i(tag, "file size " + jsonCmd.size);
					m_iCurFileRecvLength = 0;
					// 开始接收文件
					if(!jsonCmd.id.isEmpty()){
						// If an earlier file has not yet had its fileEnd, it stays the target, and
						// the new bytes continue into the already open stream.
						if(file == null){
							final String fileName = dir + jsonCmd.id;
							File target = new File(fileName);
							// Ids that resolve outside dir, such as "../x", are refused.
							if(!isInsideDir(target)){
								Log.i(tag, "invalid file name " + jsonCmd.id);
								return;
							}
							file = target;
							// An existing file is not truncated here, but the FileOutputStream
							// opened later without append mode overwrites it.
							if(!file.exists()){
								Log.i(tag,"create file " + fileName);
								file.createNewFile();
								file.setReadable(true);
								file.setWritable(true);
							}
						}
					}
				}else if(jsonCmd._type.equals("fileEnd")){
					Log.i(tag,"file end" + jsonCmd.id);
					// Closes both streams and records the received length and full path for the
					// id. Clearing file afterwards sends the stream back to packet parsing.
					if(dos != null){
						dos.flush();
						dos.close();
					}
					if(fos != null){
						fos.close();
					}
					// 修改datastorage中文件状态
					DataStorage.getDataStorage(context).setResourceStatus(jsonCmd.id, true, (int)file.length(), dir + jsonCmd.id, 
							new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()));
					fos = null;
					dos = null;
					file = null;
				}else if(jsonCmd._type.equals("fileData")){
					// Inline file content: the string's default-charset bytes are written to the
					// open file, with no byte counting.
					byte[] bytes = jsonCmd.data.getBytes();
					if(file != null){
						if (fos == null) {
							fos = new FileOutputStream(file);
							if(dos == null)
								dos = new DataOutputStream(fos);
						}
						dos.write(bytes);
					}
				}
			}catch(Exception ex){
				Log.i(tag, "error:" + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator keeps a sibling such as
	 * "/a/bc/x" from passing when dir is "/a/b".
	 */
	private boolean isInsideDir(File target) throws IOException {
		String base = new File(dir).getCanonicalPath();
		if(!base.endsWith(File.separator))
			base = base + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}
	/**
	 * readLine drops line terminators, so "a\nb" is returned as "ab". The result is null if the
	 * file is absent and partial if reading fails midway.
	 */
	public static String readFileContent(String filename) {
		File file = new File(filename);
		if (!file.exists()) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String temp;
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Replies with the ids whose resource is not yet downloaded, so the client sends only those.
	 * For example, ["a","b"] with "a" downloaded gives {"_type":"consult","idList":["b"]}. A null
	 * or empty list gets no reply.
	 */
	public void ackList(List<String> lstConsult){
		if(lstConsult != null && lstConsult.size() >= 1){
			List<String> lstResponse = new ArrayList<String>();
			for(String idConsult : lstConsult){
				Log.i(tag, "consult is " + idConsult);
				if(!DataStorage.getDataStorage(context).getResourceStatus(idConsult).getresource_downloaded()){
					lstResponse.add(idConsult);
				}
			}
			String response = "";
			for(int i=0; i<lstResponse.size(); i++){
				if(i == 0)
					response += "\"" + lstResponse.get(i) + "\"";
				else
					response += ",\"" + lstResponse.get(i) + "\"";
				Log.i(tag, lstResponse.get(i) + " is not in");
			}
			String jsonReply = "{\"_type\":\"consult\",\"idList\":["+ response +"]}";
			sendDataToClient(jsonReply);
		}else{
			Log.i(tag, "consult is empty");
		}
	}
	/**
	 * Growable byte store: when index reaches size the array grows by 3000 and is copied, and
	 * clear reallocates 3000 bytes. getBuff returns the whole array, of which only the first len()
	 * bytes are valid.
	 */
	public class ByteBuffer{
		private int unit = 3000;
		private byte[] buff = new byte[unit];
		private int size = unit;
		private int index = 0;
		public void append(byte b){
			if(index >= size){
				Log.i(tag, "================ index of ByteBuffer > size===============");
				size = size + unit;
				byte[] buff_temp = new byte[size];
				System.arraycopy(buff, 0, buff_temp, 0, index);
				buff = buff_temp;
			}
			buff[index] = b;
			index = index + 1;
		}
		public void clear(){
			buff = new byte[unit];
			size = unit;
			index = 0;
		}
		public byte[] getBuff(){return buff;}
		public int len(){ return index;}
	}
}
