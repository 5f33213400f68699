/*
 * Empty marker interface that declares no methods for implementers to supply.
 */
package com.velvitra.utils;

public interface INoProGuard {
}
