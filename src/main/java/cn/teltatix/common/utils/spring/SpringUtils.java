package cn.teltatix.common.utils.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Keeps the Spring context so that static code can look up beans.
 */
@Component
public class SpringUtils implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /**
     * Works only once Spring has created this component; before that, context is null and the
     * lookup throws NullPointerException.
     */
    public static <T> T getBean(Class<T> clz) {
        return context.getBean(clz);
    }
}
