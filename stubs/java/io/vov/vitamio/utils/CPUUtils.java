package io.vov.vitamio.utils;

import android.os.Build;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the speed add-on's CPU check: the add-on runs on ARM devices only, and its fastest
 * speed needs the CPU's SIMD feature.
 */
public class CPUUtils {

	public static boolean isVitamioSupport() {
		for (String abi : Build.SUPPORTED_ABIS) {
			if (abi.startsWith("arm")) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkFeature() {
		try {
			String cpu = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")), StandardCharsets.UTF_8);
			return cpu.contains("neon") || cpu.contains("asimd");
		} catch (IOException e) {
			return false;
		}
	}
}
