package com.torvazo.output;

import java.io.Serializable;
import java.util.List;

/**
 * An output file of the engine, by name, with its lines.
 */
public class TimerServiceData implements Serializable {

    private final String fileName;

    private final List<String> lines;

    public TimerServiceData(String fileName, List<String> lines) {
        this.fileName = fileName;
        this.lines = lines;
    }

    public String getFileName() {
        return fileName;
    }

    public List<String> getLines() {
        return lines;
    }
}
