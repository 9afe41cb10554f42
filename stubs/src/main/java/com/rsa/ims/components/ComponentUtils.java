// Stand-in for the host's com.rsa.ims.components.ComponentUtils: bean lookup in the server's one Spring context.
// The host bean file declares it, so the context hands itself over when it starts.
package com.rsa.ims.components;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ComponentUtils implements ApplicationContextAware {
    private static ApplicationContext context;

    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static Object getBean(String name) {
        return context.getBean(name);
    }
}
