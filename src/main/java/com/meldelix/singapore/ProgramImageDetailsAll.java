package com.meldelix.singapore;

/**
 * Image details of one wallet program as the voucher image request returns them. The fields are
 * filled directly by the reader of the reply; the adapter reads them through the getters.
 */
public class ProgramImageDetailsAll {
    public String program_id;
    public String img_url;
    public String description;
    public String terms;
    public String programTittle;

    public String getProgram_id() {
        return program_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getDescription() {
        return description;
    }

    public String getTerms() {
        return terms;
    }

    public String getProgramTittle() {
        return programTittle;
    }
}
