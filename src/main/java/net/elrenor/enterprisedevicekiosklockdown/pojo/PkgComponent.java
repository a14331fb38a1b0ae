package net.elrenor.enterprisedevicekiosklockdown.pojo;

/**
 * A stored app's package and launch component, as read from the apps table.
 */
public class PkgComponent {

    String packageName;
    String componentName;

    public PkgComponent(String packageName, String componentName) {
        this.packageName = packageName;
        this.componentName = componentName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getComponentName() {
        return componentName;
    }
}
