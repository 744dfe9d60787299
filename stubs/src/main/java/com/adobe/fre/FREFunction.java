/*
 * Stand-in for the Adobe AIR native-extension host API (com.adobe.fre): a native function
 * that ActionScript calls through its context.
 */
package com.adobe.fre;

public interface FREFunction
{
    FREObject call(FREContext context, FREObject[] args);
}
