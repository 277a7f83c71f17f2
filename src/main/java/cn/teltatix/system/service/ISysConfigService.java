package cn.teltatix.system.service;

/**
 * System settings.
 */
public interface ISysConfigService {
    /**
     * The setting's value, or null when it is unset.
     */
    String selectConfigByKey(String configKey);
}
