/*
 * Sends a multipart form POST over HttpURLConnection and returns the server's reply as text.
 * formUpload first writes each text field with a non-null value as a form-data part. It then
 * streams each listed file as a part whose content type is looked up from the file's extension,
 * and closes the body with the final boundary line. Only after the body is fully written does it
 * read the response, because getInputStream is what sends the request and waits for the answer.
 * main builds sample field and file maps and prints whatever comes back.
 */
package com.zenbetia.util;

import com.zenbetia.exception.EcityException;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpFileUpLoad {
	
  public static void main(String[] args) {
	  
	  String file = "G:\\test\\1493075603377.png";
	  
	  String url = "http://localhost:8080/ServiceEngine/rest/services/NetServer/test/table/Table_1/2/addAttachment";
	  
      //普通参数  
      Map<String, String> textParams = new HashMap<String, String>();  
      textParams.put("", "json");
      textParams.put("remark", ""); 
      textParams.put("type", "testtype"); 
      textParams.put("filename", ""); 
      textParams.put("dbtype", "2");
      
      //文件参数  
      Map<String, String> fileparams = new HashMap<String, String>();  
      
      // File parts map a form field name to a local path, not to file content; formUpload opens
      // and reads the file itself.
      fileparams.put("attachment", file);
  
      String reString = "";
      try {
    	  // Any failure inside formUpload arrives as EcityException; here it is only printed, and
    	  // reString stays empty.
    	  reString = formUpload(url, textParams, fileparams);
      } catch (EcityException e) {
    	  e.printStackTrace();
      }
      System.out.println(reString);
  }	 
  
  public static String formUpload(String urlStr, Map<String, String> textMap,
          Map<String, String> fileMap) throws EcityException {

	  HttpURLConnection conn = null;
	  String BOUNDARY = ""; 
	  String resultStr = "";
	  try {
		  final String newLine = "\r\n";
		  final String boundaryPrefix = "--";
		  URL url = new URL(urlStr);
		  conn = (HttpURLConnection) url.openConnection();
		  // Connecting may take up to 5 seconds and each read up to 30 seconds before a timeout
		  // exception, which the catch below wraps in EcityException.
		  conn.setConnectTimeout(5000);
		  conn.setReadTimeout(30000);
		  // Output must be enabled before getOutputStream is called, or the connection will not
		  // accept a request body.
		  conn.setDoOutput(true);
		  conn.setDoInput(true);
		  conn.setUseCaches(false);
		  conn.setRequestMethod("POST");
		  conn.setRequestProperty("Connection", "Keep-Alive");
		  conn.setRequestProperty("User-Agent",
				  "Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
		  conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		  OutputStream out = new DataOutputStream(conn.getOutputStream());
		  // text
		  if (textMap != null) {
			  StringBuffer strBuf = new StringBuffer();
			  Iterator iter = textMap.entrySet().iterator();
	          while (iter.hasNext()) {
	        	  Map.Entry entry = (Map.Entry) iter.next();
	        	  String inputName = (String) entry.getKey();
	        	  String inputValue = (String) entry.getValue();
	        	  // A null value drops the field entirely rather than sending an empty part.
	        	  if (inputValue == null) {
	        		  continue;
	        	  }
	        	  // Each part starts with CRLF, the dash prefix and the boundary, then CRLF; its
	        	  // header line is followed by a blank line before the value.
	        	  strBuf.append(newLine).append( boundaryPrefix).append(BOUNDARY).append(newLine);
	        	  strBuf.append("Content-Disposition: form-data; name=\"" + inputName+ "\"").append(newLine).append( newLine);
	        	  strBuf.append(inputValue);
	          }
	          out.write(strBuf.toString().getBytes());
		  }
		  // file
		  if (fileMap != null) {
			  Iterator iter = fileMap.entrySet().iterator();
			  while (iter.hasNext()) {
				  Map.Entry entry = (Map.Entry) iter.next();
				  String inputName = (String) entry.getKey();
				  String inputValue = (String) entry.getValue();
				  if (inputValue == null) {
					  continue;
				  }
				  File fileFile = new File(inputValue);
				  String filename = fileFile.getName();
		          // A name with no dot keeps "zip" as the lookup key; otherwise the key runs from
		          // the first dot, so "a.tar.gz" gives ".tar.gz" and "1493075603377.png" gives
		          // ".png".
		          String contentType = "zip";
		          if (filename.contains(".")) {
		        	  contentType = filename.substring(filename.indexOf("."));
		          }
					contentType = MimeType.getContentTypeByExt(contentType);

					StringBuffer strBuf = new StringBuffer();
					strBuf.append(newLine).append(boundaryPrefix).append(BOUNDARY).append(newLine);
					strBuf.append("Content-Disposition: form-data; name=\"" + inputName+ "\"; filename=\"" + filename + "\"").append(newLine);
					strBuf.append("Content-Type:" + contentType).append(newLine).append( newLine);

					out.write(strBuf.toString().getBytes());
					// The file is copied in 1024-byte chunks; read returns -1 at end of file, and
					// only the count actually read is written each time.
					DataInputStream in = new DataInputStream(new FileInputStream(fileFile));
					int bytes = 0;
					byte[] bufferOut = new byte[1024];
					while ((bytes = in.read(bufferOut)) != -1) {
						out.write(bufferOut, 0, bytes);
					}
					in.close();
				}
			}

			// The closing delimiter is the boundary followed by an extra "--", which tells the
			// server that no more parts follow.
			byte[] endData = (newLine+boundaryPrefix+BOUNDARY+boundaryPrefix+newLine).getBytes();
			out.write(endData);
			out.flush();
			out.close();

			// 读取返回数据
			StringBuffer strBuf = new StringBuffer();
			// Reading the reply line by line drops the server's own line endings, and each line is
			// rejoined with "\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuf.append(line).append("\n");
			}
			resultStr = strBuf.toString();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new EcityException("send post file error:"+e.getMessage());
		} finally {
			// The finally block disconnects on success and on failure alike, so the connection is
			// released either way.
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

		return resultStr;

  }	
}
