// Stand-in for an ELM327 OBD-II adapter plugged into a car, a device that can't be had here. It serves
// one stream pair on its own thread: it reads the commands that the app writes and answers each, as
// the adapter does, with the echoed command, the reply and the prompt.
package elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Elm327Adapter {
    private final String identity;
    private final String voltage;
    private final Map<Integer, int[]> data = new ConcurrentHashMap<>();
    private final List<String> commands = new ArrayList<>();

    /**
     * identity answers ATZ (such as ELM327 v1.5), voltage answers ATRV (such as 12.6V).
     */
    public Elm327Adapter(String identity, String voltage) {
        this.identity = identity;
        this.voltage = voltage;
    }

    /**
     * The data bytes that the car gives for a mode 01 PID.
     */
    public Elm327Adapter put(int pid, int... bytes) {
        data.put(pid, bytes);
        return this;
    }

    /**
     * The commands executed so far, spaces left out.
     */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public void serve(InputStream fromApp, OutputStream toApp) {
        Thread thread = new Thread(() -> {
            StringBuilder line = new StringBuilder();
            try {
                int c;
                while ((c = fromApp.read()) != -1) {
                    if (c != '\r') {
                        line.append((char) c);
                        continue;
                    }
                    String reply = line + "\r" + answer(line.toString()) + "\r\r>";
                    line.setLength(0);
                    toApp.write(reply.getBytes(StandardCharsets.US_ASCII));
                    toApp.flush();
                }
            } catch (IOException ignored) {
            }
        }, "ELM327");
        thread.setDaemon(true);
        thread.start();
    }

    private String answer(String line) {
        String command = line.replace(" ", "").toUpperCase(Locale.ROOT);
        synchronized (this) {
            commands.add(command);
        }
        switch (command) {
            case "ATZ":
                return identity;
            case "ATSP0":
                return "OK";
            case "ATRV":
                return voltage;
        }
        if (!command.matches("01[0-9A-F]{2}")) {
            return "?";
        }
        int pid = Integer.parseInt(command.substring(2), 16);
        int[] bytes = pid == 0 ? supported() : data.get(pid);
        if (bytes == null) {
            return "NO DATA";
        }
        StringBuilder reply = new StringBuilder(String.format("41 %02X", pid));
        for (int b : bytes) {
            reply.append(String.format(" %02X", b));
        }
        return reply.toString();
    }

    // PID 00: four bytes, bit 7 of the first one for PID 01, down to bit 0 of the last for PID 20.
    private int[] supported() {
        int[] bitmap = new int[4];
        for (int pid : data.keySet()) {
            if (pid >= 1 && pid <= 0x20) {
                bitmap[(pid - 1) / 8] |= 0x80 >> ((pid - 1) % 8);
            }
        }
        return bitmap;
    }
}
