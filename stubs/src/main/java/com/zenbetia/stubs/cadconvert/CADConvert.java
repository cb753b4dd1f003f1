package com.zenbetia.stubs.cadconvert;

import java.io.File;
import java.io.IOException;

/**
 * Plain stand-in for the outside converter CADConvert.exe that the CAD exports run. It takes the
 * converter's arguments as the exports pass them, "Export <folder of layer files> <file.dwg> [0]",
 * and writes the asked .dwg file, empty: it converts nothing.
 * Run: java -cp stubs/target/classes com.zenbetia.stubs.cadconvert.CADConvert Export DIR FILE.dwg
 */
public class CADConvert {

	public static void main(String[] args) throws IOException {
		if (args.length < 3 || !args[0].equals("Export")) {
			System.err.println("usage: CADConvert Export <folder> <file.dwg> [0]");
			System.exit(1);
		}
		File dwg = new File(args[2]);
		if (dwg.getParentFile() != null) {
			dwg.getParentFile().mkdirs();
		}
		dwg.createNewFile();
		System.out.println("written " + dwg.getPath());
	}
}
