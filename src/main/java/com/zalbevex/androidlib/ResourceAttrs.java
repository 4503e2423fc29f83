/*
 * Empty holder: no attribute ids are declared here.
 */
package com.zalbevex.androidlib;

public final class ResourceAttrs
{
}
