package cn.com.sollelor.obbetia;

/**
 * 记录整个配置节目
 */
public abstract class ConfigureEntry {
}
