package com.torvazo.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class SRVUtil {

    /**
     * A file of the output folder, system property srv.output.dir (default output).
     */
    public static Path getOutputFile(String fileName) {
        return Paths.get(System.getProperty("srv.output.dir", "output"), fileName);
    }

    /**
     * Appends the line, with its time, to the day's file yyyy-MM-dd.log of the output folder.
     */
    public static synchronized void printOut(String line) throws IOException {
        Path file = getOutputFile(LocalDate.now() + ".log");
        Files.createDirectories(file.getParent());
        Files.write(file, (LocalDateTime.now() + " " + line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
