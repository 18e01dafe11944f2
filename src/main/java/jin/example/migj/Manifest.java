package jin.example.migj;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "jin.example.migj.permission.JPUSH_MESSAGE";
    }
}
