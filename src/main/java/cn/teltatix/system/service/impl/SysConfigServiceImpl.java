/*
 * Answers ISysConfigService lookups from the injected Environment; a key found in no property
 * source gives null.
 */
package cn.teltatix.system.service.impl;

import cn.teltatix.system.service.ISysConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Reads settings from Spring's Environment: JVM system properties and environment variables.
 */
@Service
public class SysConfigServiceImpl implements ISysConfigService {
    @Autowired
    private Environment environment;

    @Override
    public String selectConfigByKey(String configKey) {
        // Each call reads the Environment afresh, so a system property set or cleared later
        // changes the answer.
        return environment.getProperty(configKey);
    }
}
