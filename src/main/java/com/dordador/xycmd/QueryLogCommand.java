/*
 * Exports the playing log to a spreadsheet and uploads it. execute starts a background thread that
 * calls logToXls to write playLog.xls in the app's files directory. That thread then passes the
 * path to httpPost, which gzips the bytes read by getContent and posts them to urlToPost, and
 * finally deletes the file. execute itself returns a Received JSON at once, or null when
 * donotNotifySuccess is set.
 */
package com.dordador.xycmd;

import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dordador.dataStorage.DataStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class QueryLogCommand extends CommandBase {
	/**
	 * Filter and its arguments passed to DataStorage.getPlayingLog to choose which log rows are
	 * exported.
	 */
	public String selection;
	public String[] selectionArgs;
	public String urlToPost;
	/**
	 * When true, execute returns null instead of the Received acknowledgement.
	 */
	public boolean donotNotifySuccess;

	@Override
	public String execute(final Context context) throws Exception {
		new Thread() {
			@Override
			public void run() {
				String filepath = logToXls(context.getApplicationContext());
				// A null path means the export failed, so nothing is uploaded or deleted;
				// otherwise the file is deleted whether or not the upload succeeded.
				if (filepath != null) {
					httpPost(urlToPost, filepath);
					try {
						File file = new File(filepath);
						if (file.exists())
							file.getAbsoluteFile().delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();

		if (!donotNotifySuccess) {
			ObjectMapper mapper = new ObjectMapper(); // 创建一个ObjectMapper实例，生成Json
			mapper
					.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false)
					.configure(DeserializationFeature.WRAP_EXCEPTIONS, true);
			return mapper.writeValueAsString(new Received(id));
		}

		return null;
	}

	/**
	 * Returns the workbook path, or null on any failure after closing the cursor and workbook. Row
	 * 0 holds the five headers, and log row n goes to sheet row n with n in the No. column.
	 */
	public String logToXls(Context context) {
		Cursor logCursor = null;
		WritableWorkbook book = null;
		try {
			File mFiles = context.getApplicationContext().getFilesDir();
			String filepath = mFiles.getAbsolutePath()
					+ "/playLog.xls";

			File file = new File(filepath);
			// Any earlier export at the same path is removed so the workbook is created afresh.
			if (file.exists())
				file.getAbsoluteFile().delete();

			book = Workbook.createWorkbook(file);

			/** create a SHEET **/
			WritableSheet sheet = book.createSheet("Sheet1", 0);

			/** write the HEAD **/
			Label numberHeader = new Label(0, 0, "No.");
			Label programHeader = new Label(1, 0, "program");
			Label startHeader = new Label(2, 0, "start");
			Label stopHeader = new Label(3, 0, "stop");
			Label durationHeader = new Label(4, 0, "duration");

			/** add to the sheet **/
			sheet.addCell(numberHeader);
			sheet.addCell(programHeader);
			sheet.addCell(startHeader);
			sheet.addCell(stopHeader);
			sheet.addCell(durationHeader);

			logCursor = DataStorage.getDataStorage(
					context.getApplicationContext()).getPlayingLog(selection,
					selectionArgs);
			int programNameIndex = logCursor.getColumnIndex("program_name");
			int timespanIndex = logCursor.getColumnIndex("time_span");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// On an empty cursor this leaves it after the last row, so the loop never runs and the
			// sheet holds only the header row.
			logCursor.moveToFirst();
			int index = 1;
			while (!logCursor.isAfterLast()) {
				String programName = logCursor.getString(programNameIndex);
				String startTime = logCursor.getString(logCursor
						.getColumnIndex("date_start"));
				String stopTime = logCursor.getString(logCursor
						.getColumnIndex("date_stop"));
				long timespan = logCursor.getLong(timespanIndex);

				jxl.write.Number numberIndex = new jxl.write.Number(0, index,
						index);
				Label programNameLabel = new Label(1, index, programName);
				jxl.write.Number timespanLabel = new jxl.write.Number(4, index,
						timespan);

				sheet.addCell(numberIndex);
				sheet.addCell(programNameLabel);
				// date_start is read as epoch milliseconds and formatted with sdf in the device's
				// default time zone; a value that does not parse leaves the start cell empty
				// instead of aborting the export.
				try {
					Date startDate = new Date(Long.parseLong(startTime));

					Label startLabel = new Label(2, index,
							sdf.format(startDate));
					sheet.addCell(startLabel);
				} catch (Exception e) {

				}
				// date_stop follows the same rule: an unparsable value leaves column 3 blank.
				try {
					Date stopDate = new Date(Long.parseLong(stopTime));
					Label stopLabel = new Label(3, index, sdf.format(stopDate));
					sheet.addCell(stopLabel);
				} catch (Exception e) {
				}
				sheet.addCell(timespanLabel);

				logCursor.moveToNext();
				index++;
			}
			if (logCursor != null)
				logCursor.close();

			// The cells are written out with write before close releases the workbook.
			book.write();
			book.close();

			return filepath;
		} catch (Exception e) {
			e.printStackTrace();
			if (logCursor != null)
				logCursor.close();
			try {
				if (book != null)
					book.close();
			} catch (Exception e1) {
			}
			return null;
		}
	}

	/**
	 * Tries the upload up to four times: retry is checked after each failed attempt, values 0, 1
	 * and 2 allow another try, and 3 stops. Exceptions and non-2xx responses both count as
	 * failures, and the file is reread and recompressed on every attempt.
	 */
	public void httpPost(String url, String filepath) {
		int retry = 0;
		while (true) {
			try {
				byte[] content = getContent(filepath);

				// Gzip压缩。
				ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
				OutputStream zipOutput = new GZIPOutputStream(byteOutput);
				zipOutput.write(content);
				zipOutput.close();

				// post方法提交数据。
				MediaType MEDIA_TYPE_OCTET_STREAM = MediaType
						.parse("application/octet-stream");
				RequestBody requestBody = RequestBody
						.create(MEDIA_TYPE_OCTET_STREAM, byteOutput.toByteArray());
				// The gzipped bytes are sent as an octet stream with Content-Encoding gzip, the
				// command id in CommandId, and a fixed FileName of LogFile.xls.
				Request request = new Request.Builder()
						.url(url)
						.post(requestBody)
						.header("Content-Encoding", "gzip")
						.header("CommandId", id)
						.header("FileName",
								"LogFile.xls")
						.build();

				OkHttpClient client = new OkHttpClient();
				Response response = client.newCall(request).execute();
				// Only the status code is used; the response body is closed unread.
				response.body().close();
				byteOutput.close();
				if (response.isSuccessful())
					return;

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (retry++ >= 3)
				return;
		}
	}

	/**
	 * Reads the whole file into one array sized to its length; a file longer than
	 * Integer.MAX_VALUE bytes gives null. read may return fewer bytes than requested, so the loop
	 * continues until the array is full or the stream ends.
	 */
	public byte[] getContent(String filePath) throws IOException {
		File file = new File(filePath);
		long fileSize = file.length();
		if (fileSize > Integer.MAX_VALUE) {
			return null;
		}
		FileInputStream fi = new FileInputStream(file);
		byte[] buffer = new byte[(int) fileSize];
		int offset = 0;
		int numRead = 0;
		while (offset < buffer.length
				&& (numRead = fi.read(buffer, offset, buffer.length - offset)) >= 0) {
			offset += numRead;
		}
		fi.close();
		return buffer;
	}
}
