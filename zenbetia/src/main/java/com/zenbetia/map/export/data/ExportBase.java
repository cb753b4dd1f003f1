package com.zenbetia.map.export.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数据导出基类<br>
 * 提供文件创建、行计数以及数值格式化等共有方法
 */
class ExportBase {

    /**
     * 导出浮点数据的格式<br>
     * 最多保留6位小数<br>
     * 数据输出格式统一
     */
    private DecimalFormat formatter = new DecimalFormat(".######", DecimalFormatSymbols.getInstance(Locale.ROOT));

    /**
     * 确保文件存在<br>
     * 只要文件已经存在 或者 创建文件成功 都算确保了文件存在
     *
     * @param path 文件路径
     * @param name 文件名称
     */
    public static boolean ensureFile(String path, String name) {
        boolean isExists = false;
        // The path and name are joined with a backslash. A file that already exists counts as
        // success, and callers append to it.
        File symFile = new File(path + "\\" + name);
        if (symFile.exists()) {
            isExists = true;
        } else {
            isExists = createFile(path + "\\" + name);
        }
        if (isExists == false) {
            return false;
        }
        return true;
    }

    /**
     * 创建文件
     *
     * @param path 路径
     */
    private static boolean createFile(String path) {
        File symFile = new File(path);
        try {
            // createNewFile returning false still yields true. Only an IOException counts as
            // failure.
            symFile.createNewFile();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 计算文件的总行数<br>
     * 符号文件/矢量文件都要用到这个方法
     *
     * @param path 统计文件的路径
     */
    public static int countLines(String path) throws FileNotFoundException {
        // An empty file gives 0. A missing or unreadable file, or a failed read, throws
        // FileNotFoundException with the original error as its cause.
        int count = 0;
        File file = new File(path);
        InputStream is;
        try {
            is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            String str = reader.readLine();
            if (str != null) {
                while (str != null) {
                    count++;
                    str = reader.readLine();
                }
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            FileNotFoundException ex = new FileNotFoundException(path);
            ex.initCause(e);
            throw ex;
        }
        return count;
    }

    /**
     * 规范浮点数输出格式<br>
     * 用于符号文件和图层文件的数据输出<br>
     * 避免10E-3这种格式的数据出现
     *
     * @param value 数值
     */
    final String formatValue(double value) {
        // This uses at most six fraction digits, no grouping and no exponent. For example, 0.5
        // gives ".5" and 3.0 gives "3". The separator is always '.', whatever the default locale.
        return this.formatter.format(value);
    }
}
