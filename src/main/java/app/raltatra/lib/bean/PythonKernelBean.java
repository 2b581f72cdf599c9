package app.raltatra.lib.bean;

/** The Python runtime's archive; the XX-Net one is a PythonBean. */
public class PythonKernelBean extends PythonBean {
}
