// Stand-in for the game framework (com.badlogic.androidgames.framework) that the game was written on.
package com.badlogic.androidgames.framework.gl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.androidgames.framework.impl.GLGame;

/**
 * Reads a Wavefront OBJ file from the assets into a mesh of triangles (no indices): "v", "vt", "vn" and
 * "f" lines whose corners are v, v/vt, v//vn or v/vt/vn; a face of more corners is cut into a fan.
 * The mesh has texture coordinates and normals only if the file has them. Other lines are skipped.
 */
public class ObjLoader
{
	public static Vertices3 load(GLGame game, String assetFile)
	{
		List<float[]> positions = new ArrayList<float[]>();
		List<float[]> texCoords = new ArrayList<float[]>();
		List<float[]> normals = new ArrayList<float[]>();
		List<String> corners = new ArrayList<String>(); // face corners, three per triangle

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(game.getAssets().open(assetFile)));
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] tokens = line.trim().split("\\s+");
				if (tokens[0].equals("v"))
					positions.add(new float[] { Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]),
							Float.parseFloat(tokens[3]) });
				else if (tokens[0].equals("vt"))
					texCoords.add(new float[] { Float.parseFloat(tokens[1]), 1 - Float.parseFloat(tokens[2]) });
				else if (tokens[0].equals("vn"))
					normals.add(new float[] { Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]),
							Float.parseFloat(tokens[3]) });
				else if (tokens[0].equals("f"))
					for (int i = 2; i < tokens.length - 1; i++)
					{
						corners.add(tokens[1]);
						corners.add(tokens[i]);
						corners.add(tokens[i + 1]);
					}
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException("Couldn't load '" + assetFile + "'", e);
		}
		finally
		{
			if (reader != null)
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
		}

		boolean hasTexCoords = !texCoords.isEmpty();
		boolean hasNormals = !normals.isEmpty();
		int vertexFloats = 3 + (hasTexCoords ? 2 : 0) + (hasNormals ? 3 : 0);
		float[] vertices = new float[corners.size() * vertexFloats];
		int v = 0;
		for (String corner : corners)
		{
			String[] parts = corner.split("/");
			float[] position = positions.get(Integer.parseInt(parts[0]) - 1);
			vertices[v++] = position[0];
			vertices[v++] = position[1];
			vertices[v++] = position[2];
			if (hasTexCoords)
			{
				float[] texCoord = parts.length > 1 && !parts[1].isEmpty()
						? texCoords.get(Integer.parseInt(parts[1]) - 1) : new float[2];
				vertices[v++] = texCoord[0];
				vertices[v++] = texCoord[1];
			}
			if (hasNormals)
			{
				float[] normal = parts.length > 2 ? normals.get(Integer.parseInt(parts[2]) - 1) : new float[3];
				vertices[v++] = normal[0];
				vertices[v++] = normal[1];
				vertices[v++] = normal[2];
			}
		}

		Vertices3 mesh = new Vertices3(game.getGLGraphics(), corners.size(), 0, false, hasTexCoords, hasNormals);
		mesh.setVertices(vertices, 0, vertices.length);
		return mesh;
	}
}
