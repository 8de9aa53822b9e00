package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class BinaryPayload implements Serializable {

    private boolean alternateType;
    private byte[] body;
    private byte[] choiceBytes;
    private byte[] header;
    private byte[] optionBytes;
    private boolean verified;

    public void setAlternateType(boolean alternateType) {
        this.alternateType = alternateType;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getChoiceBytes() {
        return choiceBytes;
    }

    public void setChoiceBytes(byte[] choiceBytes) {
        this.choiceBytes = choiceBytes;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getOptionBytes() {
        return optionBytes;
    }

    public void setOptionBytes(byte[] optionBytes) {
        this.optionBytes = optionBytes;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
