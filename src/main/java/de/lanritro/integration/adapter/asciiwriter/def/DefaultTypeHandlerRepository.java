/*
 * Maps type names to TypeHandler classes listed in a properties resource on the classpath, creates
 * each handler by reflection on first request and caches that instance for later calls.
 */
package de.lanritro.integration.adapter.asciiwriter.def;

import de.lanritro.integration.adapter.asciiwriter.api.TypeHandler;
import de.lanritro.integration.adapter.asciiwriter.api.TypeHandlerRepository;
import de.lanritro.integration.logging.LogHelper;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Default repository for TypeHandler
 */

public class DefaultTypeHandlerRepository implements TypeHandlerRepository
{
    private final Properties prop = new Properties();
    private final Hashtable<String, TypeHandler> handlers = new Hashtable<String, TypeHandler>();

    /**
     * Constructor for DefaultTypeHandlerRepository.
     */
    public DefaultTypeHandlerRepository()
    {
        try (InputStream in = getClass()
                        .getClassLoader()
                        .getResourceAsStream(
                                        "de/lanritro/integration/adapter/asciiwriter/def/TypeHandlerRepository.properties"))
        {
            // A missing or unreadable resource is logged and leaves the mapping empty, so lookups
            // return null unless addTypeHandler supplies a class.
            prop.load(in);
        }
        catch (Exception e)
        {
            LogHelper.generalError(e);
        }
    }

    /**
     * Method getTypeHandler(String type).
     * 
     * @see de.lanritro.integration.adapter.asciiwriter.api.TypeHandlerRepository#getTypeHandler(String)
     */
    @Override
    public TypeHandler getTypeHandler(String type)
    {
        TypeHandler cached = handlers.get(type);
        if (cached != null)
        {
            return cached;
        }
        try
        {
            // For an unmapped type getProperty returns null and Class.forName fails; that error,
            // like a failed instantiation, is logged and null is returned, so ColumnHandlerImpl
            // writes the data unconverted.
            String className = prop.getProperty(type);
            TypeHandler h = (TypeHandler) Class.forName(className).newInstance();
            handlers.put(type, h);

            return h;
        }
        catch (Exception e)
        {
            LogHelper.generalError(e);
        }
        return null;
    }

    /**
     * Method addTypeHandler.
     * 
     * @param typeName String
     * @param className String
     */
    public void addTypeHandler(String typeName, String className)
    {
        // Only the name-to-class mapping changes; a type already resolved keeps returning its
        // cached instance until removeTypeHandler drops it.
        prop.put(typeName, className);
    }

    /**
     * Method removeTypeHandler.
     * 
     * @param typeName String
     */
    public void removeTypeHandler(String typeName)
    {
        prop.remove(typeName);
        handlers.remove(typeName);
    }
}
