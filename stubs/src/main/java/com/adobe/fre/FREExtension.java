/*
 * Stand-in for the Adobe AIR native-extension host API (com.adobe.fre): the entry point of a
 * native extension, which the host initializes and asks for contexts by type.
 */
package com.adobe.fre;

public interface FREExtension
{
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
