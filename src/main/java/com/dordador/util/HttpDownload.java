package com.dordador.util;

/**
 * Declares no fields or methods.
 */
public class HttpDownload {
}
