package com.freshchat.consumer.sdk.exception;

/** Stand-in for Freshchat's checked {@code MethodNotAllowedException}; the stand-in never throws it. */
public class MethodNotAllowedException extends Exception {
}
