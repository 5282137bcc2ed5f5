package com.renbenix.obtenix.service;

interface StrongService {
    void startService(String packageName);
}
