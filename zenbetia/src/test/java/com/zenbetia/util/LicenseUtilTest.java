/*
 * Checks that LicenseUtil raises EcityException both when no license file is found and when the
 * named file is empty.
 */
package com.zenbetia.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zenbetia.exception.EcityException;

class LicenseUtilTest {

	@Test
	void refusedWithoutAValidLicenseFile(@TempDir Path dir) throws Exception {
		// no license.txt beside the program
		assertThrows(EcityException.class, LicenseUtil::checkLicense);
		// an empty licence file is refused too
		File empty = dir.resolve("license.txt").toFile();
		Files.write(empty.toPath(), new byte[0]);
		// checkLicenseFile takes an explicit path, so the empty file is tested in the temp dir
		// without touching the program's folder.
		assertThrows(EcityException.class, () -> LicenseUtil.checkLicenseFile(empty.getPath()));
	}
}
