/*
 * Builds a single shared ProtoEncoder once, when the class loads. It maps three types to singleton
 * object encoders. For each type an object encoder is added and any value encoder is removed, so
 * no type is registered both ways. The builder's maps are copied into new HashMaps, so registry
 * holds its own maps.
 */
package messaging;

import java.util.HashMap;

import encoding.ProtoEncoder;

public abstract class ComponentRegistry {
            public static final ProtoEncoder registry;
            public abstract events.Provider getProvider();

            static {
                ProtoEncoder.Builder builder = new ProtoEncoder.Builder();
                ApiException apiExceptionProvider;
                apiExceptionProvider = ApiException.INSTANCE;
                // ComponentRegistry itself is encoded by the ApiException singleton.
                builder.objectEncoders.put(messaging.ComponentRegistry.class, apiExceptionProvider);
                builder.valueEncoders.remove(messaging.ComponentRegistry.class);
                ProviderImpl pendingTaskManagerProvider;
                pendingTaskManagerProvider = ProviderImpl.INSTANCE;
                builder.objectEncoders.put(events.Provider.class, pendingTaskManagerProvider);
                builder.valueEncoders.remove(events.Provider.class);
                DefaultProviderImpl fallbackProvider;
                fallbackProvider = DefaultProviderImpl.INSTANCE;
                builder.objectEncoders.put(events.DefaultProvider.class, fallbackProvider);
                builder.valueEncoders.remove(events.DefaultProvider.class);
                // The builder's fallbackEncoder is passed on unchanged and is used for types with
                // neither kind of encoder.
                registry = new ProtoEncoder(new HashMap<>(builder.objectEncoders), new HashMap<>(builder.valueEncoders), builder.fallbackEncoder);
            }

        }
