/*
 * File helpers shared by the export writers: one makes sure a file exists under a directory and
 * another counts its lines. The writers use the count to decide whether to write a header and to
 * number symbol rows.
 */
package com.zenbetia.map.export.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
* @Description: 获取文件基本信息的公用类
 */
public class BaseWrite {

  /**
    * @Description : 判断文件是否存在，不存在则创建
    * @param path : 文件路径
    * @param FileName : 文件名
    */
   public boolean FileExistAndCreate(String path, String FileName) {
     // Returns true when anything already exists at the joined path, without checking that it is a
     // regular file.
     File file = new File(path + "\\" + FileName);
     if (!file.exists()) {
       if (!FileCreate(path + "\\" + FileName)) {
         return false;
       }
     }
 
     return true;
   }
 
   /**
    * @Description : 创建新文件
    * @param path : 文件路径
    */
   private boolean FileCreate(String path) {
     File file = new File(path);
 
     try {
       // The boolean result of createNewFile is ignored, so only an IOException, such as one for a
       // missing parent directory, makes this return false.
       file.createNewFile();
       return true;
     } catch (IOException e) {
       e.printStackTrace();
       return false;
     }
   }
 
   /**
    * @Description : 获取文件记录行数
    * @param path : 文件路径
    */
   public int GetFileLines(String path) throws FileNotFoundException {
     int count = 0;
     File file = new File(path);
 
     try {
       // A missing file throws FileNotFoundException, which is an IOException, so the catch below
       // turns it into a count of 0.
       InputStream input          = new FileInputStream(file);
       BufferedReader bufRead     = new BufferedReader(new InputStreamReader(input));
       String value                  = bufRead.readLine();
 
       if (value != null) {
         while (value != null) {
           // A last line without a line break still counts, so "a\r\nb" gives 2.
           count++;
           value = bufRead.readLine();
         }
       }
 
       bufRead.close();
       input.close();
     } catch (IOException e) {
       e.printStackTrace();
     }
 
     return count;
   }
 
   /**
    * @Description : 判断是否是中文，目前始终返回false
    * @param strVal : 判断的字符串
    */
   static boolean IsChinaChar(String strVal) {
     return false;
   }
}
