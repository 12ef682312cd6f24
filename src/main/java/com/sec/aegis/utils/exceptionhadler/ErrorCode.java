package com.sec.aegis.utils.exceptionhadler;

/**
 * This Enum contains the Possible Exception code tha will be thrown during the execution of SDK
 * Purpose: Enum will be used to pass error code to the Custom Exception
 */
public enum ErrorCode {
    /**
     * Each constant carries a fixed human-readable message, read back through getMessage().
     */
    PARAMS_CANT_BE_NULL ("Parameters Can't be NULL"),
    INVALID_RESOURCE_NOT_EXIST ("Resource Doesn't Exist"),
    INVALID_RESOURCE_FORMAT ("Invalid Resource"),
    JSON_SYNTAX_ERROR("JSON Syntax Error");

    /**
     * Set once per constant by the constructor and never changed afterwards.
     */
    private String message;
    ErrorCode(String message) {
        this.message=message;
    }

    public String getMessage() {
        return this.message;
    }
}
