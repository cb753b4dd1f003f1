/*
 * Holds file helpers shared by the print writers: one creates an output file when it is absent,
 * and one counts a file's lines, which the writers use to decide whether a header row is still
 * needed.
 */
package com.zenbetia.map.print;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BaseWrite
{
    /**
     * Returns true when the file already exists or was just created, and false only when creation
     * throws an IOException.
     */
    public boolean FileExistAndCreate(String path, String FileName)
    {
        File file = new File(path + "\\" + FileName);

        if (!(file.exists()))
        {
            if (!FileCreate(path + "\\" + FileName))
            {
                return false;
            }
        }
        return true;
    }

    private boolean FileCreate(String path)
    {
        File file = new File(path);
        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A missing file throws FileNotFoundException inside the try, where it is caught as an
     * IOException, so the method returns 0 just as for an empty file.
     */
    public int GetFileLines(String path) throws FileNotFoundException
    {
        int count = 0;
        File file = new File(path);
        try
        {
            InputStream input = new FileInputStream(file);
            BufferedReader bufRead = new BufferedReader(new InputStreamReader(input));
            String value = bufRead.readLine();
            if (value != null)
            {
                while (value != null)
                {
                    count++;
                    value = bufRead.readLine();
                }
            }
            bufRead.close();
            input.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return count;
    }

    static boolean IsChinaChar(String strVal)
    {
        boolean bIsChina = false;

        return bIsChina;
    }
}
