/*
 * Runs the device's ping binary for five echo requests against a host and returns its output as
 * one text. It waits for the process to exit, then reads standard output followed by standard
 * error. A nonzero exit status adds a failure line first, and exceptions end with a failure
 * message. Readers and process are always released in finally.
 */
package ct0000.ct0001.ct0000.ct0017.netcheck;

import app.crash.TraceLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

public final class PingUtils {
    public static PingUtils instance;
    public String ping(String host) {
        // the host is passed as a single argument so it cannot add options of its own
        String[] ping = {"/system/bin/ping", "-c", "5", host};
        Process process = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;

        StringBuilder builder = new StringBuilder();
        try {
            process = Runtime.getRuntime().exec(ping);
            // Output is read only after the process exits. Example: exit status 1 gives "Ping
            // Fail: Host unreachable" followed by whatever ping printed.
            int status = process.waitFor();
            if (status != 0) {
                builder.append("Ping Fail: Host unreachable").append('\n');
            }

            successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String line;
            while ((line = successReader.readLine()) != null) {
                builder.append(line).append('\n');
            }

            while ((line = errorReader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (UnknownHostException e) {
            builder.append("Ping Fail: Unknown Host");
        } catch (IOException e) {
            builder.append("Ping Fail: IOException");
        } catch (InterruptedException e) {
            builder.append("Ping Fail: InterruptedException");
        } finally {
            // The null checks cover a failure in exec or waitFor before the readers were created.
            try {
                if (successReader != null) {
                    successReader.close();
                }

                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
                TraceLog.logException("netcheck ping close reader failure, ", e);
            }

            if (process != null) {
                process.destroy();
            }
        }

        // The result is never null; it is empty only when ping exits with status 0 and prints
        // nothing.
        return builder.toString();
    }
}
