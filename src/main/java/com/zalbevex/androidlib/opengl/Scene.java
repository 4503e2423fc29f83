/*
 * Holds a loaded scene: name-keyed maps of cameras, textures, shaders, meshes and objects built
 * from a JSON description, plus an array copy of the objects that is depth-sorted and drawn per
 * layer. The JSON constructor reads the sections in a fixed order (cameras, textures, shaders,
 * meshes, objects) and turns any JSONException into a RuntimeException. setActiveCamera must
 * precede refresh, which takes the view matrix and re-sorts, and refresh must run before
 * updateLayer for the depth order to apply. dispose walks the maps, releasing textures and meshes
 * and calling onDestroy on shaders.
 */
package com.zalbevex.androidlib.opengl;

import com.zalbevex.androidlib.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene {
    private double time;
    private double previousTime;
    /**
     * Array mirror of objectsByName's values, rebuilt by addObject and reordered in place by
     * sortObjects; drawing iterates this, not the map.
     */
    private GLObject[] objects = new GLObject[0];
    private GLCamera activeCamera;
    private float[] viewMatrix;
    float[] matrixBuffer = new float[16];
    Comparator depthComparator = new DepthComparator(this);


    private final Map objectsByName = new HashMap();

    private final Map camerasByName = new HashMap();

    private final Map texturesByName = new HashMap();

    private final Map shadersByName = new HashMap();

    private final Map meshesByName = new HashMap();

    private final DebugShaders debugShaders = new DebugShaders(this);


    public Scene() {
    }

    /**
     * Sizes the buffer from available(), fills it with one read, closes the stream, then decodes
     * the bytes with the platform default charset; both IOException and JSONException are rethrown
     * unchecked.
     */
    private static JSONObject readJson(InputStream in) {
        byte[] jsonBytes;
        try
        {
            jsonBytes = new byte[in.available()];
            in.read(jsonBytes);
            in.close();
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
        try
        {
            return new JSONObject(new String(jsonBytes));
        }
        catch(JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject loadJsonResource(String baseName)
    {
        InputStream in = ResourceManager.getResources().openRawResource(ResourceManager.getResourceId(baseName, "raw"));
        return readJson(in);
    }

    // load mode 0: everything comes from raw resources
    public Scene(String baseName) throws IOException {
        this(loadJsonResource(baseName), baseName, 0);
    }

    public Scene(JSONObject worldJson, String baseName, int loadMode) throws IOException
    {
        this();
        try
        {
            JSONArray jsonArray = worldJson.getJSONArray("cameras");
            for(int i = 0; i < jsonArray.length(); i++)
            {
                // The return value is discarded, unlike the later sections, which pass each result
                // to an add method.
                GLCamera.fromJson(jsonArray.getJSONObject(i), this);
            }

            jsonArray = worldJson.getJSONArray("textures");
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonTexture = jsonArray.getJSONObject(i);
                Texture texture;

                // A missing type counts as a plain texture; an unknown one throws a JSONException,
                // which the catch below turns into a RuntimeException.
                String type = jsonTexture.optString("type", "texture");
                if(type.equals("atlas"))
                    texture = TextureAtlas.loadAtlas(jsonTexture, baseName, loadMode);
                else if(type.equals("texture"))
                    texture = Texture.loadTexture(jsonTexture, baseName, loadMode);
                else if(type.equals("cube"))
                    texture = CubeTexture.loadCube(jsonTexture, baseName, loadMode);
                else
                    throw new JSONException("invalid texture type: '" + type + "'");

                addTexture(texture);
            }

            jsonArray = worldJson.getJSONArray("shaders");
            for(int i = 0; i < jsonArray.length(); i++)
            {
                addShader(GLShader.fromJson(jsonArray.getJSONObject(i), this));
            }

            jsonArray = worldJson.getJSONArray("meshes");
            for(int i = 0; i < jsonArray.length(); i++)
            {
                addMesh(GLMesh.load(jsonArray.getJSONObject(i), baseName, loadMode));
            }

            jsonArray = worldJson.getJSONArray("objects");
            for(int i = 0; i < jsonArray.length(); i++)
            {
                // Objects are read last, after every texture, shader and mesh is in its map, and
                // each receives the scene.
                addObject(GLObject.fromJson(jsonArray.getJSONObject(i), this, baseName, loadMode));
            }

        }
        catch(JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    public void onResize(int w, int h)
    {
    }

    public float[] getViewMatrix()
    {
        return viewMatrix;
    }

    /**
     * Orders the array by DepthComparator, ascending element 14 of each transform, and updateLayer
     * then draws in that order.
     */
    public void sortObjects()
    {
        Arrays.sort(objects, depthComparator);
    }

    public void refresh()
    {
        // Needs setActiveCamera to have been called first; until refresh runs, getViewMatrix
        // returns null.
        viewMatrix = activeCamera.updateAttribs();
        sortObjects();
    }

    public void updateLayer(int layer)
    {
        // An addObject during drawing installs a new array, and this loop does not see it.
        for(GLObject glObject : objects)
        {
            // Objects are drawn in the current array order, so the depth order holds only if
            // refresh ran after the last addObject.
            if(glObject.isVisible() && glObject.getLayer() == layer)
                glObject.draw();
        }
    }


    public GLObject getObject(String name)
    {
        return (GLObject) objectsByName.get(name);
    }

    public GLShader getShader(String name)
    {
        return (GLShader) shadersByName.get(name);
    }

    public Texture getTexture(String name)
    {
        return (Texture) texturesByName.get(name);
    }

    public GLMesh getMesh(String name)
    {
        return (GLMesh) meshesByName.get(name);
    }

    public Iterable getObjects()
    {
        return objectsByName.values();
    }

    public Iterable getShaders()
    {
        return shadersByName.values();
    }

    public Iterable getTextures()
    {
        return texturesByName.values();
    }

    public Iterable getMeshes()
    {
        return meshesByName.values();
    }

    public GLCamera getCamera(String name)
    {
        // Unlike the other lookups, which return null for an unknown name, this throws.
        GLCamera camera = (GLCamera) camerasByName.get(name);
        if(camera == null)
            throw new RuntimeException("No camera named '" + name + "' exists.");

        return camera;
    }

    public GLCamera getActiveCamera()
    {
        return activeCamera;
    }

    public void setActiveCamera(GLCamera camera)
    {
        // The camera must already be registered through addCamera; the check compares against the
        // map's values with equals.
        if(!camerasByName.containsValue(camera))
            throw new RuntimeException("Camera not part of world");
        activeCamera = camera;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    public void dispose()
    {
        GLObject glObject;
        for(Iterator iterator = getObjects().iterator(); iterator.hasNext(); glObject.onUpdate())
            glObject = (GLObject)iterator.next();

        // Each loop fetches the next element in its body and calls the method in its update
        // clause, so the call runs once per element right after it is fetched.
        Texture texture;
        for(Iterator iterator = getTextures().iterator(); iterator.hasNext(); texture.release())
            texture = (Texture)iterator.next();

        GLShader shader;
        for(Iterator iterator = getShaders().iterator(); iterator.hasNext(); shader.onDestroy())
            shader = (GLShader)iterator.next();

        GLMesh glMesh;
        for(Iterator iterator = getMeshes().iterator(); iterator.hasNext(); glMesh.release())
            glMesh = (GLMesh)iterator.next();

    }

    public double getTime()
    {
        return time;
    }

    /**
     * Equals the deltaTime passed to the last advanceTime, e.g. time 1.0 advanced by 0.016 gives
     * time 1.016 and delta 0.016; it is 0 before the first advance.
     */
    public double getDeltaTime()
    {
        return time - previousTime;
    }

    public void advanceTime(double deltaTime)
    {
        previousTime = time;
        time = previousTime + deltaTime;
    }

    public void addObject(GLObject object)
    {
        // A duplicate name replaces the earlier entry in every map; here the object array is also
        // rebuilt from the map's values, which drops any earlier depth sort.
        objectsByName.put(object.getName(), object);
        objects = (GLObject[])objectsByName.values().toArray(objects);
    }

    public void addCamera(GLCamera camera)
    {
        camerasByName.put(camera.getName(), camera);
    }

    public void addShader(GLShader shader)
    {
        shadersByName.put(shader.getName(), shader);
    }

    public void addTexture(Texture texture)
    {
        texturesByName.put(texture.getName(), texture);
    }


    public void addMesh(GLMesh mesh)
    {
        meshesByName.put(mesh.getName(), mesh);
    }
}
