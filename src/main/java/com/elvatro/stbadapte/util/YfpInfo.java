package com.elvatro.stbadapte.util;

import java.util.*;

// COMPILE-ONLY SKELETON (generated) - replace with the real class
public class YfpInfo {
    public String getYfpIp() { return null; }
    public int getYfpPort() { return 0; }
}
