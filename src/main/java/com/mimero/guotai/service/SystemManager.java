/*
 * Two static helpers that run shell commands through Runtime.exec: one sets a file's mode and the
 * other runs a command as root.
 */
package com.mimero.guotai.service;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;

public class SystemManager {
    public static void setPermission(String filePath) {
        // Passing an array keeps the path as a single argument even if it contains spaces. Mode
        // 644 gives the owner read and write and everyone else read.
        String[] command = {"chmod", "644", filePath};
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int RootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            // Writes the command and then "exit" to su's input, waits for the process, and returns
            // its exit code, or -1 on any exception.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());

            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            int i = process.waitFor();
            Log.d("SystemManager","i:" + i);
            return i;
        } catch (Exception e) {
            Log.d("SystemManager", e.getMessage());
            return -1;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // The process is destroyed after the wait or the exception.
                process.destroy();
            } catch (Exception e) {
            }
        }
    }
}
