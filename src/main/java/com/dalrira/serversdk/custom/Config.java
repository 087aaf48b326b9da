package com.dalrira.serversdk.custom;

/**
 * Extra CAs trusted by RestClient for https base URLs, in PEM, each with a name at the same index.
 * None are needed: the platform's own trust is used.
 */
public class Config {
    public static final String[] CA_CERTS = {};
    public static final String[] CA_NAMES = {};
}
